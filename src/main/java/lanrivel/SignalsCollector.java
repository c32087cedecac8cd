/*
 * Wraps a signals instance that is built once, either by bn2.u into the primary slot or by ug2.h
 * into the secondary slot, and routes each xj2 call to whichever slot resolveMode points at. The
 * constructor reads its settings and then runs run() inline or hands it to ch0.a. run() stores the
 * instance, opens initLatch and drops its context and config. Calls to a and d made before an
 * instance exists are queued and replayed in arrival order by the next a, d, f or g that finds
 * one. f and g wait on the latch, while b and c answer at once.
 */
package lanrivel;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.internal.ads.bn2;
import com.google.android.gms.internal.ads.ch0;
import com.google.android.gms.internal.ads.eo2;
import com.google.android.gms.internal.ads.gq2;
import com.google.android.gms.internal.ads.jg0;
import com.google.android.gms.internal.ads.lp2;
import com.google.android.gms.internal.ads.lq;
import com.google.android.gms.internal.ads.oq;
import com.google.android.gms.internal.ads.qg0;
import com.google.android.gms.internal.ads.ug2;
import com.google.android.gms.internal.ads.wg0;
import com.google.android.gms.internal.ads.xj2;
import com.google.android.gms.internal.ads.zu;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public final class SignalsCollector implements Runnable, xj2 {
    // Calls received before a signals instance exists; replayed once one is available.
    private final List<Object[]> pendingCalls = new Vector<>();
    /**
     * Result of loader.d(1) at construction; when useSecondary is set and this is false,
     * resolveMode forces mode 1.
     */
    private final boolean enabled;
    final eo2 signalsFactory;
    /**
     * Opened in run()'s finally block, so waiters are released after a failed start too.
     */
    final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * context and config are set to null once run() ends; initialConfig and appContext keep the
     * same values for work that outlives run().
     */
    private Context context;
    private wg0 config;
    private final Executor executor;
    /**
     * Starts as 1 or 2 from a flag and can drop from 2 to 1 inside run() when the secondary
     * instance fails or throws.
     */
    private int mode;
    private final boolean preloadEnabled;
    private final boolean useSecondary;
    private final AtomicReference<xj2> primarySignals = new AtomicReference<>();
    private final AtomicReference<xj2> secondarySignals = new AtomicReference<>();
    private final boolean retryOnFailure;
    private final wg0 initialConfig;
    private final Context appContext;

    public SignalsCollector(Context context, wg0 config) {
        this.context = context;
        this.appContext = context;
        this.config = config;
        this.initialConfig = config;
        this.executor = Executors.newCachedThreadPool();
        boolean isPreloadEnabled = (Boolean) oq.c().b(zu.m1);
        this.preloadEnabled = isPreloadEnabled;
        this.signalsFactory = eo2.b(context, this.executor, isPreloadEnabled);
        this.useSecondary = (Boolean) oq.c().b(zu.j1);
        this.retryOnFailure = (Boolean) oq.c().b(zu.n1);
        if ((Boolean) oq.c().b(zu.l1)) {
            this.mode = 2;
        } else {
            this.mode = 1;
        }
        ForwardingMetricsListener forwardingListener = new ForwardingMetricsListener(this);
        gq2 loader = new gq2(this.context, lp2.b(this.context, this.signalsFactory), forwardingListener,
                (Boolean) oq.c().b(zu.k1));
        this.enabled = loader.d(1);
        boolean asyncAllowed = (Boolean) oq.c().b(zu.D1);
        // Runs initialization on the calling thread only when asyncAllowed is false and jg0.p() is
        // false; in every other case run() goes to ch0.a.
        if (!asyncAllowed) {
            lq.a();
            if (!jg0.p()) {
                run();
                return;
            }
        }
        // Submitted last, after every final field is assigned, so run() sees them set.
        ch0.a.execute(this);
    }

    @Override
    public final void run() {
        try {
            wg0 config = this.config;
            boolean forceRefresh = this.config.f;
            boolean flagDisabled = (Boolean) oq.c().b(zu.C0);
            // vsrEnabled is true only when the zu.C0 value is false and the config's f field is
            // true.
            boolean vsrEnabled = !flagDisabled && forceRefresh;
            if (this.resolveMode() == 1) {
                this.initSignals(vsrEnabled);
                // Reached when mode 2 was requested but resolveMode fell back to 1; the secondary
                // instance is still built on the executor, from initialConfig and appContext,
                // because context and config may already be cleared when the task runs.
                if (this.mode == 2) {
                    this.executor.execute(() -> {
                        long startTime = System.currentTimeMillis();
                        try {
                            ug2.h(initialConfig.c, toApplicationContext(appContext), vsrEnabled, preloadEnabled).k();
                        } catch (NullPointerException e) {
                            // A NullPointerException here goes to signalsFactory.d with code 2027
                            // and the elapsed milliseconds, and the primary instance stays in use.
                            signalsFactory.d(2027, System.currentTimeMillis() - startTime, e);
                        }
                    });
                }
            } else {
                long startTime = System.currentTimeMillis();
                try {
                    ug2 instance = ug2.h(config.c, toApplicationContext(this.context), vsrEnabled, this.preloadEnabled);
                    // Stored before the check, so even an instance whose i() returns false stays
                    // in secondarySignals.
                    this.secondarySignals.set(instance);
                    // With retryOnFailure set and i() false, mode drops to 1, so currentSignals
                    // switches to the primary slot built next.
                    if (this.retryOnFailure && !instance.i()) {
                        this.mode = 1;
                        this.initSignals(vsrEnabled);
                    }
                } catch (NullPointerException e2) {
                    // When ug2.h throws, nothing is stored in the secondary slot, so mode drops to
                    // 1 and the primary instance is built before code 2031 is reported.
                    this.mode = 1;
                    this.initSignals(vsrEnabled);
                    this.signalsFactory.d(2031, System.currentTimeMillis() - startTime, e2);
                }
            }
        } finally {
            this.initLatch.countDown();
            // From here on initSignals would throw, since it reads config and context.
            this.context = null;
            this.config = null;
        }
    }

    private void flushPending() {
        xj2 signals = this.currentSignals();
        // The emptiness check runs without the lock; a call queued after it waits for the next
        // flush.
        if (!this.pendingCalls.isEmpty() && signals != null) {
            // held while replaying, so that no call is added between the replay and the clear
            synchronized (this.pendingCalls) {
                // Iterating a Vector while another thread adds would throw
                // ConcurrentModificationException; Vector.add locks this same monitor, so it
                // waits. Array length tells the calls apart: one element is a d(MotionEvent),
                // three are an a(x, y, type).
                for (Object[] args : this.pendingCalls) {
                    if (args.length == 1) {
                        signals.d((MotionEvent) args[0]);
                    } else if (args.length == 3) {
                        signals.a((Integer) args[0], (Integer) args[1], (Integer) args[2]);
                    }
                }

                this.pendingCalls.clear();
            }
        }

    }

    /**
     * Must run before run()'s finally block clears config and context; the result always goes to
     * the primary slot.
     */
    private void initSignals(boolean vsrEnabled) {
        bn2 sdkSignals = bn2.u(this.config.c, toApplicationContext(this.context), vsrEnabled,
                this.mode);
        this.primarySignals.set(sdkSignals);
    }

    private xj2 currentSignals() {
        int mode = this.resolveMode();
        // Returns null until run() has stored an instance in the chosen slot.
        AtomicReference<xj2> ref = mode == 2 ? this.secondarySignals : this.primarySignals;
        return ref.get();
    }

    private static Context toApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        return app == null ? context : app;
    }

    @Override
    public final void a(int x, int y, int type) {
        xj2 signals = this.currentSignals();
        // Queued calls are replayed before this one, so the instance sees them in arrival order.
        if (signals != null) {
            this.flushPending();
            signals.a(x, y, type);
        } else {
            this.pendingCalls.add(new Object[]{x, y, type});
        }

    }

    @Override
    public final void b(View v) {
        xj2 signals = this.currentSignals();
        if (signals != null) {
            // Unlike a and d, this call is dropped, not queued, when no instance exists.
            signals.b(v);
        }

    }

    @Override
    public final String c(Context context, View v, Activity a) {
        xj2 signals = this.currentSignals();
        // Does not wait for initialization, so a call made before run() finishes returns an empty
        // string.
        return signals != null ? signals.c(context, v, a) : "";
    }

    @Override
    public final void d(MotionEvent event) {
        xj2 signals = this.currentSignals();
        if (signals != null) {
            this.flushPending();
            signals.d(event);
        } else {
            this.pendingCalls.add(new Object[]{event});
        }

    }

    @Override
    public final String e(Context context, String str, View v) {
        return this.f(context, str, v, null);
    }

    @Override
    public final String f(Context context, String str,
            View v, Activity a) {
        // Blocks until run() finishes; returns an empty string if interrupted or if initialization
        // left the chosen slot empty.
        if (this.awaitInit()) {
            xj2 signals = this.currentSignals();
            if (signals != null) {
                this.flushPending();
                Context appContext = toApplicationContext(context);
                return signals.f(appContext, str, v, a);
            }
        }

        return "";
    }

    @Override
    public final String g(Context context) {
        if (this.awaitInit()) {
            xj2 signals = this.currentSignals();
            if (signals != null) {
                this.flushPending();
                Context appContext = toApplicationContext(context);
                return signals.g(appContext);
            }
        }

        return "";
    }

    /**
     * Returns false only on interrupt, after passing the message and exception to qg0.g.
     */
    protected final boolean awaitInit() {
        try {
            this.initLatch.await();
            return true;
        } catch (InterruptedException e) {
            qg0.g("Interrupted during GADSignals creation.", e);
            return false;
        }
    }

    // Falls back to the primary mode when the secondary one is requested but unavailable.
    protected final int resolveMode() {
        // With useSecondary true and enabled false, a mode of 2 resolves to 1; with useSecondary
        // false, or enabled true, mode is returned as it is.
        return !this.useSecondary || this.enabled ? this.mode : 1;
    }
}
