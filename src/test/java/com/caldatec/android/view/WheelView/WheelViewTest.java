/*
 * Drags a ten-item WheelView that shows five rows using synthetic touch events, then checks where
 * it settles, which change events it sends and what the scroll listener reports. Each drag is
 * followed by idling the main looper so the settling animation finishes before the asserts. The
 * drags run in sequence, and each starts from where the previous one settled, with the cyclic flag
 * changed before the last.
 */
package com.caldatec.android.view.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Each old>new step the changing listener reports, in order.
     */
    private final List<String> changes = new ArrayList<String>();
    /**
     * The item shown when each scroll finishes: one entry per drag.
     */
    private final List<String> settled = new ArrayList<String>();

    /** Slow drag by distance pixels (no fling), then lets the wheel settle. */
    private static void drag(WheelView wheel, int distance) {
        int y = 300;
        // Move events come 200 ms apart and the up comes at 2000 ms, so velocity stays too low to
        // fling and the wheel only settles on the nearest item. A negative distance moves the
        // finger up, toward later items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i * 200, MotionEvent.ACTION_MOVE, 50, y + distance * i / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, y + distance, 0));
        // Two seconds of looper time lets the settling animation run to its end and fire
        // onScrollingFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void settlesOnNearestItemAndReports() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setVisibleItems(5);
        wheel.setCyclic(false);
        wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}));
        wheel.setCurrentItem(5);
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.callBack(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
            }

            public void onScrollingFinished(WheelView w) {
                settled.add(w.getNowItem());
            }
        });
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        wheel.measure(unspecified, unspecified);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        // Measured without constraints, the height spans five rows, so one row is a fifth of it;
        // integer math keeps the drag distances below in whole pixels.
        int itemHeight = wheel.getMeasuredHeight() / 5;

        // 1.6 rows up: past the half row, so it goes on to the second next item.
        drag(wheel, -itemHeight * 16 / 10);
        assertEquals("7", wheel.getNowItem());
        // Each item passed reports its own change, so a two-item move gives two change events but
        // only one settle.
        assertEquals(Arrays.asList("5>6", "6>7"), changes);
        assertEquals(Arrays.asList("7"), settled);

        // 1.3 rows down comes back one item only.
        drag(wheel, itemHeight * 13 / 10);
        // From 7, 1.3 rows down leaves 0.3 of a row, which is under half, so it settles on 6.
        assertEquals("6", wheel.getNowItem());

        // A non-cyclic wheel stops at its first item; a cyclic one wraps to the last.
        drag(wheel, itemHeight * 10);
        // Ten rows down from 6 would pass the start, so a non-cyclic wheel stops at item 0.
        assertEquals("0", wheel.getNowItem());
        wheel.setCyclic(true);
        drag(wheel, itemHeight);
        // Once cyclic, one row down from 0 wraps to 9.
        assertEquals("9", wheel.getNowItem());
        assertEquals(Arrays.asList("7", "6", "0", "9"), settled);
    }
}
