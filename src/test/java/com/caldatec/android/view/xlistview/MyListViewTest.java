/*
 * Exercises MyListView's pull-to-refresh and load-more through its inner ListView and footer view,
 * counting listener calls. The steps run in order on one list, and each depends on the state the
 * previous one left: a refresh or load has to be ended with stopRefresh or stopLoadMore before the
 * next can fire. A fixed 480x800 layout comes before any touch or scroll check, since the list
 * judges these by its laid-out rows.
 */
package com.caldatec.android.view.xlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

    /**
     * An array rather than two fields lets the anonymous listener change the counts, and each test
     * gets a fresh one.
     */
    private final int[] calls = new int[2]; // refreshes, load-mores

    private static void pull(ListView lv, float distance) {
        // Down at y 10, then one move by distance and an up at the same place, so the whole
        // distance counts as the pull.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 10 + distance, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    private static void layout(View v) {
        // Exact 480x800 specs give the list real rows; without a layout there are no children for
        // touches or end-of-list checks.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void refreshLoadMoreAndHeaderShift() {
        Context context = RuntimeEnvironment.getApplication();
        MyListView list = new MyListView(context);
        String[] items = new String[40];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item" + i;
        }
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        // The text given here is shown on the footer while load-more is on.
        list.setPullLoadEnable(true, "查看更多");
        list.setPullRefreshEnable(true);
        list.setIsAnimation(true);
        list.setXListViewListener(new MyListView.IXListViewListener() {
            public void onRefresh() {
                calls[0]++;
            }

            public void onLoadMore() {
                calls[1]++;
            }
        });
        layout(list);
        ListView lv = list.getmListView();
        TextView headerHint = (TextView) lv.findViewById(R.id.head_tipsTextView);
        TextView footerHint = (TextView) list.getmFooterView().findViewById(R.id.load_more);

        // Callers read adapter item position - 1: the list's own header is row 0.
        assertEquals("item0", lv.getItemAtPosition(1));

        // A short pull springs back; a full one refreshes once until stopRefresh.
        pull(lv, 60);
        assertEquals(0, calls[0]);
        // 400 px passes the refresh threshold that 60 px does not reach, and a second pull during
        // the refresh adds no call.
        pull(lv, 400);
        pull(lv, 400);
        assertEquals(1, calls[0]);
        assertEquals("正在刷新", headerHint.getText().toString());
        list.stopRefresh();
        // A second of looper time lets any reset posted by stopRefresh run before the hint is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("下拉刷新", headerHint.getText().toString());

        // Footer tap loads once until stopLoadMore; at rest at the top nothing loads.
        list.getmFooterView().performClick();
        list.getmFooterView().performClick();
        // The second tap comes while a load is running and is ignored.
        assertEquals(1, calls[1]);
        list.stopLoadMore();
        assertEquals("查看更多", footerHint.getText().toString());
        // At rest at the top, with the last row out of view, no load starts.
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[1]);

        // Coming to rest at the end loads the next page.
        lv.setSelection(lv.getCount() - 1);
        // Laying out again after setSelection brings the last row into view before the idle event
        // is checked.
        layout(list);
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, calls[1]);
        list.stopLoadMore();

        // Load-more off: the footer shows the given text and neither a tap nor the end loads.
        list.setPullLoadEnable(false, "没有更多数据！");
        list.getmFooterView().performClick();
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With load-more off, the footer keeps the given text and both triggers are ignored.
        assertEquals(2, calls[1]);
        assertEquals("没有更多数据！", footerHint.getText().toString());

        // Data complete holds it off too, until a refresh clears it.
        list.setPullLoadEnable(true, "查看更多");
        list.setLoadDataComplete(true);
        list.getmFooterView().performClick();
        // While data is complete a tap does nothing; clearing the flag lets the next tap load.
        assertEquals(2, calls[1]);
        list.setLoadDataComplete(false);
        list.getmFooterView().performClick();
        assertEquals(3, calls[1]);
    }
}
