// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.concurrent.Executor;

// where the signals' timings and errors are reported; the stand-in reports nowhere
public class eo2 {
    public static eo2 b(Context context, Executor executor, boolean preload) {
        return new eo2();
    }

    public void c(int step, long millis) {
    }

    public void d(int step, long millis, Exception error) {
    }

    public void g(int step, long millis, String detail) {
    }
}
