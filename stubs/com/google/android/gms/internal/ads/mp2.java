// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

// receives how long each step of loading the signals took
public interface mp2 {
    void a(int step, long startTime, String detail);

    void b(int step, long startTime);
}
