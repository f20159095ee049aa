/*
 * Wraps the support ViewPager so that an IllegalArgumentException thrown while deciding whether to
 * take a touch is swallowed; in every other way it behaves as a plain ViewPager.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable image pages. Old ViewPagers throw IllegalArgumentException
 * ("pointerIndex out of range") from onInterceptTouchEvent when a second finger lifts during a
 * pinch; such an event is not intercepted instead of crashing the screen.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the event with the child page, so its zoom gesture goes on and
        // the pager only misses that one event for paging.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
