// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.content.Context;

// The second kind of signals; ready as soon as it is made.
public class ug2 extends bn2 {
    public static ug2 h(String adUnit, Context context, boolean vsr, boolean preload) {
        return new ug2();
    }

    public boolean i() {
        return true;
    }

    public ug2 k() {
        return this;
    }
}
