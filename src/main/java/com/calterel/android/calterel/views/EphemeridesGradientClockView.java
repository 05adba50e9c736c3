/*
 * Draws the day's light ring as a stroked circle whose SweepGradient colours and stops come from
 * the Ephemerides model and are recomputed on every draw. setEphemerides stores the day and asks
 * for a redraw, and nothing is drawn while it is null. After each draw the registered
 * OnGradientRedrawnListener is posted, and the clock view uses it to place its markers.
 */
package com.calterel.android.calterel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;

public class EphemeridesGradientClockView extends View {

    private Ephemerides ephemerides;

    private int[] timeStamps;
    private int duskColor;
    private int sunsetColor;
    private int dayColor;
    private int nightColor;

    private OnGradientRedrawnListener gradientListener;

    public EphemeridesGradientClockView(Context context) {
        super(context);
        init(context);
    }

    public EphemeridesGradientClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EphemeridesGradientClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Has the model recompute its gradient lists, then copies them into arrays. The loop is
     * bounded by the timestamp count, and SweepGradient needs colour and position arrays of equal
     * length, so both lists must have the same size.
     */
    @NonNull
    private Paint getPaint(float centerX, float centerY) {
        ephemerides.calculateDayLightGradient(this.getContext());

        float[] timestamps = new float[ephemerides.gradientTimestamps.size()];
        int[] colors = new int[ephemerides.gradientColors.size()];

        for (int i = 0; i < timestamps.length; i++) {
            timestamps[i] = ephemerides.gradientTimestamps.get(i).floatValue();
            colors[i] = ephemerides.gradientColors.get(i).intValue();
        }

        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                colors,
                timestamps
        );

        Paint cakePaint = new Paint();
        cakePaint.setShader(sweepGradient);
        cakePaint.setStyle(Paint.Style.STROKE);
        // Ring thickness in pixels, centred on the radius.
        cakePaint.setStrokeWidth(20);
        return cakePaint;
    }

    private void init(Context context) {
        nightColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_night);
        duskColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_task);
        dayColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_day);
        sunsetColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_sunset);
    }

    private void setTimeStamps(int[] timeStamps) {
        this.timeStamps = timeStamps;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ephemerides == null) {
           return;
        }

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius uses the width only, at 90% of half of it; e.g. 300 px wide gives 135.
        float radius = getWidth() / 2f * 0.9f;

        canvas.save();
        // SweepGradient starts in the 3 o'clock direction and runs clockwise, so rotating the
        // canvas by 90° moves stop 0 to the bottom, matching the clock view's midnight-at-bottom
        // angles; save and restore keep the rotation from affecting later drawing.
        canvas.rotate(90f, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, getPaint(centerX, centerY));
        canvas.restore();

        if (gradientListener != null) {
            // Posted so that the listener runs after this draw pass rather than during it.
            post(() -> gradientListener.onGradientRedrawn());
        }
    }

    /**
     * invalidate leads to onDraw, which then posts the redraw listener.
     */
    public void setEphemerides(Ephemerides ephemerides) {
        this.ephemerides = ephemerides;
        invalidate();
        requestLayout();
    }

    public void setOnGradientRedrawnListener(OnGradientRedrawnListener listener) {
        this.gradientListener = listener;
    }

    public interface OnGradientRedrawnListener {
        void onGradientRedrawn();
    }
}
