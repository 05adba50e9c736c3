/*
 * A Toolbar whose own touch handling reports every touch as unhandled.
 */
package com.calterel.android.calterel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class ToolbarNotClickable extends Toolbar {
    public ToolbarNotClickable(Context context) {
        super(context);
    }

    public ToolbarNotClickable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarNotClickable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so it goes back to the parent. Child views
        // still get their touches through normal dispatch before this is reached.
        return false;
    }
}
