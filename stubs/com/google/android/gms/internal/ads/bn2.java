// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Signals made from what it was handed: each touch and view, in order, joined into the signal string.
public class bn2 implements xj2 {
    private final List<String> events = new ArrayList<>();

    protected bn2() {
    }

    public static bn2 u(String adUnit, Context context, boolean vsr, int mode) {
        return new bn2();
    }

    private synchronized String signals() {
        return String.join(";", events);
    }

    @Override
    public synchronized void a(int x, int y, int type) {
        events.add("a(" + x + "," + y + "," + type + ")");
    }

    @Override
    public synchronized void b(View view) {
        events.add("b(" + view.getId() + ")");
    }

    @Override
    public String c(Context context, View view, Activity activity) {
        return "view:" + signals();
    }

    @Override
    public synchronized void d(MotionEvent event) {
        events.add("d(" + event.getX() + "," + event.getY() + ")");
    }

    @Override
    public String e(Context context, String request, View view) {
        return f(context, request, view, null);
    }

    @Override
    public String f(Context context, String request, View view, Activity activity) {
        return request + ":" + signals();
    }

    @Override
    public String g(Context context) {
        return signals();
    }
}
