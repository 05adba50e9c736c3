/*
 * A seek bar that draws a timestamp label bubble centred over its thumb. init prepares the text
 * paint and waits for the first global layout to rasterise two background drawables, one for past
 * frames and one for forecast frames. setTimestampTxt stores the text and the forecast flag and
 * moves the progress. onDraw then places the matching bitmap and the text at the x that
 * getThumbXPosition computes.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.Dips;

public class InteractiveRadarMapSeekBarView extends AppCompatSeekBar {

    private static final String TAG = "InteractiveRadarMapSeek";
    /**
     * Text drawn inside the bubble; empty until setTimestampTxt is called.
     */
    private String timestapTxt = "";
    /**
     * Picks the forecast background over the past one in onDraw.
     */
    private boolean isForecast = false;
    int  sizeHeightRect;
    int sizeWidthRect;
    Context context;
    private Paint bitmapPaint;
    /**
     * Past and forecast backgrounds; both stay null until the first layout pass, and until then no
     * bubble is drawn.
     */
    private Bitmap backgroundTimestamp;
    private Bitmap backgroundTimestampFuture;
    private TextPaint mTextPaint;

    public InteractiveRadarMapSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    public InteractiveRadarMapSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public InteractiveRadarMapSeekBarView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    private void init() {

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(Dips.dipsToIntPixels(12f, getContext()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        bitmapPaint = new Paint();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes it run once, so later layouts don't rebuild
                // the bitmaps.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sizeHeightRect = Dips.pixelsToIntDips(20.f, context);
                sizeWidthRect = Dips.pixelsToIntDips(40.f, context);

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.background_timestamp_radar_past);
                // Rendering the drawable once at its intrinsic size into a bitmap lets onDraw blit
                // it each frame instead of redrawing the drawable.
                backgroundTimestamp  = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(backgroundTimestamp);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                Drawable drawableFuture = ContextCompat.getDrawable(context, R.drawable.background_timestamp_radar);
                backgroundTimestampFuture  = Bitmap.createBitmap(drawableFuture.getIntrinsicWidth(), drawableFuture.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvasFuture = new Canvas(backgroundTimestampFuture);
                drawableFuture.setBounds(0, 0, canvasFuture.getWidth(), canvasFuture.getHeight());
                drawableFuture.draw(canvasFuture);

            }
        });
    }

    /**
     * Maps progress to the thumb centre; with width 400, left and right padding 16 and thumb
     * offset 0, progress 0 of 100 gives 16+10=26, 50 gives 184+16+0=200, and 100 gives
     * 368+16-10=374, so the 20-pixel term pulls each end inward by 10.
     */
    public float getThumbXPosition(int progress) {

        Float progF = (float)progress/getMax();

        // Accounting for padding/insets so the cursor is nicely centered
        final int rightThumbInset = getPaddingRight() - getThumbOffset();
        final int leftThumbInset = getPaddingLeft() - getThumbOffset();

        // cursorFraction + (0.5-cursorFraction) accounts for the fact that the cursor
        // moves 'inwards' towards the centre of the seekbar as it moves away from zero
        final float x = (progF) * (getWidth() - leftThumbInset - rightThumbInset) + leftThumbInset + (0.5f - progF) * 20;

        return x;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float x = getThumbXPosition(getProgress());
        if(backgroundTimestamp!=null && !isForecast){
            canvas.drawBitmap(backgroundTimestamp, x- backgroundTimestamp.getWidth()/2.0F,0,bitmapPaint);
        }else if(backgroundTimestampFuture!=null && isForecast){
            canvas.drawBitmap(backgroundTimestampFuture, x- backgroundTimestampFuture.getWidth()/2.0F,0,bitmapPaint);
        }

        StaticLayout staticLayout = new StaticLayout(timestapTxt,mTextPaint,
                backgroundTimestamp.getWidth(), alignment, 1.0F, 0.0F, false);

        // Moves the origin to the thumb x and down by half the difference between bubble and text
        // heights, which vertically centres the text block in the bubble.
        canvas.translate(x,
                backgroundTimestamp.getHeight()/2.0F-staticLayout.getHeight()/2.0F);
        staticLayout.draw(canvas);
    }

    public void setTimestampTxt(String timestapTxt, int position) {
        setTimestampTxt(timestapTxt, position, false);
    }

    public void setTimestampTxt(String timestapTxt, int position, boolean isForecast){
        this.timestapTxt=timestapTxt;
        this.isForecast = isForecast;
        // ProgressBar.setProgress does nothing when the value is unchanged, so an explicit
        // invalidate is needed for new text at the same position to show.
        if(position == getProgress()) {
            invalidate();
        }
        setProgress(position);

    }
}
