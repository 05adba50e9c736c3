/*
 * Small replacement of the alanvan segmented control library (com.alanvan.segmented_control) for
 * this project, written from the app's calls: a row of SegmentedControlButtons of which one is
 * selected. The group's background (tinted by setBackgroundTintList) is the track, and a white
 * rounded thumb is drawn behind the selected button. A tap on a button selects it and tells the
 * callback the new index.
 */
package com.alanvan.segmented_control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SegmentedControlGroup extends LinearLayout {

    private static final float CORNER_RADIUS_DP = 8f;
    private static final float THUMB_INSET_DP = 2f;

    private Function1<? super Integer, Unit> mCallback;
    private int mSelectedIndex = -1;

    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mThumbRect = new RectF();

    public SegmentedControlGroup(Context context) {
        this(context, null);
    }

    public SegmentedControlGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setColor(Color.WHITE);
        if (getBackground() == null) {
            GradientDrawable track = new GradientDrawable();
            track.setColor(Color.LTGRAY);
            track.setCornerRadius(dp(CORNER_RADIUS_DP));
            setBackground(track);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SegmentedControlButton) {
            child.setOnClickListener(v -> select(getButtons().indexOf(v), true));
        }
    }

    /** Selects the button at the index without telling the callback. */
    public void setSelectedIndex(int index, boolean animated) {
        select(index, false);
    }

    /** Called with the index of the button the user selects. */
    public void setOnSelectedOptionChangeCallback(Function1<? super Integer, Unit> callback) {
        mCallback = callback;
    }

    private void select(int index, boolean notify) {
        boolean changed = index != mSelectedIndex;
        mSelectedIndex = index;
        List<SegmentedControlButton> buttons = getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == index);
        }
        invalidate();
        if (notify && changed && mCallback != null) {
            mCallback.invoke(index);
        }
    }

    private List<SegmentedControlButton> getButtons() {
        List<SegmentedControlButton> buttons = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SegmentedControlButton) {
                buttons.add((SegmentedControlButton) getChildAt(i));
            }
        }
        return buttons;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        List<SegmentedControlButton> buttons = getButtons();
        if (mSelectedIndex >= 0 && mSelectedIndex < buttons.size()) {
            View selected = buttons.get(mSelectedIndex);
            float inset = dp(THUMB_INSET_DP);
            mThumbRect.set(selected.getLeft() + inset, selected.getTop() + inset,
                    selected.getRight() - inset, selected.getBottom() - inset);
            canvas.drawRoundRect(mThumbRect, dp(CORNER_RADIUS_DP), dp(CORNER_RADIUS_DP), mThumbPaint);
        }
        super.dispatchDraw(canvas);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
