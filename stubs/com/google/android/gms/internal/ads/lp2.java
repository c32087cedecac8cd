// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class lp2 {
    public static lp2 b(Context context, eo2 reporter) {
        return new lp2();
    }
}
