// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.content.Context;

// loads the signals' framework; the stand-in's is always there
public class gq2 {
    public gq2(Context context, lp2 store, mp2 listener, boolean flag) {
    }

    public boolean d(int version) {
        return true;
    }
}
