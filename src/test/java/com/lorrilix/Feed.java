package com.lorrilix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import feed.FeedServer;

// Test support: the feed stand-in, and waiting for a feed thread's reply on the paused main looper.
public final class Feed {
    private Feed() {
    }

    public static void install() {
        try {
            FeedServer.install();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
