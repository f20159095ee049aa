/*
 * Fills a horizontal scroll strip with views built by a BaseAdapter. The row that holds them is
 * found or created on the first call to initDatas and is reused by every later call.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal gallery strip. initDatas fills the strip's row (the LinearLayout child given in the
 * layout, or one made here) with one view per adapter item.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout mContainer;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the strip's content by the adapter's views, in adapter order, and scrolls back to
     * the start. PlayerInfoActivity passes a HorizontalScrollViewAdapter.
     */
    public void initDatas(BaseAdapter adapter) {
        // The row is looked up only once; when the single child of the HorizontalScrollView is not
        // a LinearLayout, that child is removed and replaced.
        if (mContainer == null) {
            if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
                mContainer = (LinearLayout) getChildAt(0);
            } else {
                removeAllViews();
                mContainer = new LinearLayout(getContext());
                mContainer.setOrientation(LinearLayout.HORIZONTAL);
                addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item view is built fresh with no convert view and nothing is recycled while
            // scrolling, so all items exist at the same time.
            mContainer.addView(adapter.getView(i, null, mContainer));
        }
        // Going back to the left edge keeps a new set of items from opening at the old scroll
        // position.
        scrollTo(0, 0);
    }
}
