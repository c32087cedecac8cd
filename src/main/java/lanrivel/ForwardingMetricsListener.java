package lanrivel;

import com.google.android.gms.internal.ads.mp2;

final class ForwardingMetricsListener implements mp2 {
    final SignalsCollector collector;

    ForwardingMetricsListener(SignalsCollector collector) {
        this.collector = collector;
    }

    @Override
    public final void a(int i, long startTime, String s) {
        this.collector.signalsFactory.g(i, System.currentTimeMillis() - startTime, s);
    }

    @Override
    public final void b(int i, long startTime) {
        this.collector.signalsFactory.c(i, System.currentTimeMillis() - startTime);
    }
}
