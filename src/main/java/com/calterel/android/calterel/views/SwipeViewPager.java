package com.calterel.android.calterel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, e.g. while a middle-swipe ad page must stay on
 * screen. setSwipeEnabled may be called from any thread: the flag is read on each touch event.
 */
public class SwipeViewPager extends ViewPager {

    /**
     * volatile, so a change made on another thread is seen by the next touch event on the UI
     * thread.
     */
    private volatile boolean swipeEnabled = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, super is never called, so the pager starts no drag and the touches stay
        // with its children.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed while swiping is off.
        return swipeEnabled && super.onTouchEvent(event);
    }
}
