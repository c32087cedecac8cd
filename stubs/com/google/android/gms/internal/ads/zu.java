// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

// the names of the SDK's flags
public final class zu {
    public static final String C0 = "gads:vsr:disabled";
    public static final String D1 = "gads:signals:async";
    public static final String j1 = "gads:signals:use_secondary";
    public static final String k1 = "gads:signals:framework_flag";
    public static final String l1 = "gads:signals:secondary_mode";
    public static final String m1 = "gads:signals:preload";
    public static final String n1 = "gads:signals:retry";
}
