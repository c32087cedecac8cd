// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

public class wt1 extends r90 {
    private final vt1 first;
    private final q90 second;

    public wt1(vt1 first, q90 second) {
        this.first = first;
        this.second = second;
    }
}
