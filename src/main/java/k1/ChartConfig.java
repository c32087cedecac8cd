package k1;

// The chart mode (range) the chart screen loads: 0 = 1d ... 6 = 5y.
public final class ChartConfig {
    public static int mode;

    private ChartConfig() {
    }
}
