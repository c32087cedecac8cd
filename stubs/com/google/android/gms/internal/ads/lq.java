// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

public final class lq {
    private static final jg0 UTIL = new jg0();

    public static jg0 a() {
        return UTIL;
    }
}
