/*
 * Adapts callbacks to the collector's signals factory, turning each passed start time into elapsed
 * milliseconds by subtracting it from the current clock time.
 */
package lanrivel;

import com.google.android.gms.internal.ads.mp2;

final class ForwardingMetricsListener implements mp2 {
    final SignalsCollector collector;

    ForwardingMetricsListener(SignalsCollector collector) {
        this.collector = collector;
    }

    @Override
    public final void a(int step, long startTime, String detail) {
        this.collector.signalsFactory.g(step, System.currentTimeMillis() - startTime, detail);
    }

    @Override
    public final void b(int step, long startTime) {
        this.collector.signalsFactory.c(step, System.currentTimeMillis() - startTime);
    }
}
