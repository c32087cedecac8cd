package com.lorrilix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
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

    // picks an item of the latest popup menu
    public static void menu(int itemId) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly, so the item is picked even when the menu is not
        // showing.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    // the content of the latest popup window, while it shows
    public static View popup() {
        // Null once the window is dismissed, so a test can assert that it closed.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.isShowing() ? popup.getContentView() : null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // runs the body with the app's feeds sent to another port
    private static void withPort(int port, Runnable body) {
        // The earlier port is put back afterwards, so later code reaches the usual feed server
        // again.
        String feed = System.getProperty("feed.port");
        System.setProperty("feed.port", String.valueOf(port));
        try {
            body.run();
        } finally {
            System.setProperty("feed.port", feed);
        }
    }

    // no server listens: every connection fails
    public static void offline(Runnable body) {
        int port;
        // The socket is closed as soon as its free port is known, so nothing listens there and
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        withPort(port, body);
    }

    // the connections wait until the body has run, and then fail
    public static void failingAfter(Runnable body) {
        // The socket stays bound while the body runs, so connections are queued but never
        // answered; closing it then makes them fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            withPort(socket.getLocalPort(), body);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // a server answers every request with a reply that is no feed
    public static void unreadable(Runnable body) {
        serving("<html>Service unavailable</html>", body);
    }

    // a server answers every request with the given reply
    public static void serving(String text, Runnable body) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        server.createContext("/", exchange -> {
            byte[] reply = text.getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the reply goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            withPort(server.getAddress().getPort(), body);
        } finally {
            // 0: stops without waiting for exchanges still open.
            server.stop(0);
        }
    }

    /**
     * At most 250 rounds of 20 ms, about 5 s. Each round runs the main looper's queued work before
     * the check, and a timeout returns false instead of throwing, so callers assert the result.
     */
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
