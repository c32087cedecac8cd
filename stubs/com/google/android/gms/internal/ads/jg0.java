// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.os.Looper;

public final class jg0 {
    // whether this is the main thread
    public static boolean p() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
