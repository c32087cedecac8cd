/*
 * Holds the main activity's layout resource id as one static constant.
 */
package app.res;

import com.lorrilix.yourusstockcurrency.R;

public final class LayoutIds {
    public static final int layoutId = R.layout.activity_main;
}
