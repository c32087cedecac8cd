// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

// the ad request's configuration: its ad unit (c) and whether to refresh (f)
public class wg0 {
    public final String c;
    public final boolean f;

    public wg0(String c, boolean f) {
        this.c = c;
        this.f = f;
    }
}
