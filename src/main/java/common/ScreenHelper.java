package common;

import android.content.Context;
import android.util.DisplayMetrics;

// The size of the screen a popup is shown on.
public class ScreenHelper {
    private final DisplayMetrics metrics;

    public ScreenHelper(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }
}
