/*
 * Shrinks the text so it fits on one line across the view's width. Each fit starts from the size
 * the view had at construction and steps down one pixel at a time, stopping at an 8-pixel floor.
 * fit runs on every size change and every text change. Before layout the width is 0, so fit
 * returns at once.
 */
package com.lorrilix.yourexchangerate.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

// A TextView that shrinks its text until it fits its width.
public class AutoTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private final float maxTextSize;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This size is in pixels and is the ceiling every fit starts from, so text that gets
        // shorter grows back to it.
        maxTextSize = getTextSize();
    }

    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && paint.measureText(getText().toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fit(getWidth());
    }
}
