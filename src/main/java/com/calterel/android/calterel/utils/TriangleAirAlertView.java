/*
 * Custom view that fills a triangle in one colour, black until setColor changes it. Both
 * constructors call create, so mPaint exists before any draw or setColor. Each onDraw rebuilds the
 * path from the current width, always with the SOUTH direction, and fills it with that paint.
 */
package com.calterel.android.calterel.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class TriangleAirAlertView extends View {

    Paint mPaint;
    Path mPath;

    public enum Direction {
        NORTH, SOUTH, EAST, WEST
    }

    public TriangleAirAlertView(Context context) {
        super(context);
        create(); }
    public TriangleAirAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(); }


    /**
     * Only the width is read. The triangle's height equals the width, so a view shorter than it is
     * wide cuts off the tip.
     */
    private Path calculate(Direction direction){

        // Get origin and dimensions
        Point center = new Point();
        center.x     = 0;
        center.y     = 0;
        int dim      = getWidth();

        Point p1 = null;
        Point p2 = null;

        // Construct triangle

        if (direction == Direction.NORTH) {
            p1 = new Point(center.x + dim,center.y);               //BottomRight
            p2 = new Point(center.x + dim / 2, center.y - dim);    //Top
        }else if (direction == Direction.SOUTH){
            p1 = new Point(center.x + dim,center.y);               //TopRight
            // For width 40, SOUTH gives vertices (0,0), (40,0) and (20,40): a triangle pointing
            // down.
            p2 = new Point(center.x + dim / 2, center.y + dim);    //Bottom
        } else if (direction == Direction.EAST){
            p1 = new Point(center.x,center.y + dim);
            p2 = new Point(center.x - dim, center.y + dim / 2);
        } else if (direction == Direction.WEST){
            p1 = new Point(center.x,center.y + dim);
            p2 = new Point(center.x + dim, center.y + dim / 2);
        }

        Path path = new Path();
        // A new Path starts at (0,0), so this line has zero length and makes the origin the first
        // vertex.
        path.lineTo(center.x, center.y);
        path.lineTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.close();

        return path;
    }
    private void create() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath = calculate(Direction.SOUTH);
        canvas.drawPath(mPath, mPaint);
    }

    public void setColor(int color){
        this.mPaint.setColor(color);
        // invalidate causes a redraw, so the new colour shows on the next onDraw.
        invalidate();
    }
}
