// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

// the ad signals: touches and views in, signal strings out
public interface xj2 {
    void a(int x, int y, int type);

    void b(View view);

    String c(Context context, View view, Activity activity);

    void d(MotionEvent event);

    String e(Context context, String request, View view);

    String f(Context context, String request, View view, Activity activity);

    String g(Context context);
}
