/*
 * Fits a single line of text into the view's width by lowering the text size one pixel at a time.
 * The fit is checked again whenever the size or the text changes. The size is only ever lowered
 * here, never raised.
 */
package com.zallalin.aplication.template.customComponents;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width.
 */
public class AutoScaleTextView extends TextView {

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so nothing is measured until onSizeChanged supplies a real
        // width.
        if (available <= 0) return;
        // Sizes are tried on a copy of the paint, so the view's own paint changes only once the
        // final size is known.
        Paint paint = new Paint(getPaint());
        float size = getTextSize();
        while (size > 1 && paint.measureText(getText().toString()) > available) {
            size--;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
