// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class qg0 {
    public static void g(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
