/*
 * Narrows a wrapping TextView's measured width to its widest laid-out line, so multi-line text
 * held under a maximum width leaves no empty space on the right. The narrowing only applies after
 * setMaxEms or setMaxWidth has been called, and only when the parent does not impose an exact
 * width.
 */
package com.calterel.android.calterel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView which is only as wide as it needs to be to display its text.
 */
@SuppressLint("AppCompatCustomView")
public class TightTextView extends TextView {
    /**
     * Set once a maximum width or ems is given, and never cleared.
     */
    private boolean hasMaxWidth = false;

    public TightTextView(Context context) {
        this(context, null);
    }

    public TightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only multi-line layouts are narrowed; with one line, the first measurement stands.
        if (hasMaxWidth && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();
            if (lineCount > 1) {
                float maxLineWidth = 0;
                for (int lineIdx = 0; lineIdx < lineCount; lineIdx++) {
                    maxLineWidth = Math.max(maxLineWidth, layout.getLineWidth(lineIdx));
                }
                int newWidth = (int) Math.ceil(maxLineWidth)
                        + getCompoundPaddingLeft() + getCompoundPaddingRight();
                if (newWidth < getMeasuredWidth()) {
                    // Constrain width to the widest laid-out line.
                    int newWidthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST);
                    // Measuring again with AT_MOST lets the text re-wrap within the narrower
                    // width. This second pass is skipped when it would not shrink the view.
                    super.onMeasure(newWidthSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    public void setMaxEms(int maxEms) {
        super.setMaxEms(maxEms);
        hasMaxWidth = true;
    }

    @Override
    public void setMaxWidth(int maxpixels) {
        super.setMaxWidth(maxpixels);
        hasMaxWidth = true;
    }
}
