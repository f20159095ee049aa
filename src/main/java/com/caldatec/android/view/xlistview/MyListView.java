/*
 * Wraps a ListView inflated from a layout together with a growable header row and a footer row,
 * and turns raw touches and scroll state into refresh and load-more requests. onTouch watches
 * drags on the inner list; at the top, downward travel changes the header container's layout
 * height. That height drives the header state (normal, ready or refreshing) and with it the arrow,
 * hint and spinner. On release the header either starts a refresh or closes, shrinking to the
 * content height while a refresh runs. The flags mEnablePullLoad, mLoadDataComplete and
 * mPullLoading let only one onLoadMore run until stopLoadMore.
 */
package com.caldatec.android.view.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldatec.android.R;

/**
 * Pull-to-refresh and load-more list around an inner ListView (getmListView()).
 * <p>
 * Pulling down at the top opens the header ("下拉刷新", then "松开刷新" once it is fully open);
 * releasing it open calls {@link IXListViewListener#onRefresh()} and shows "正在刷新" until
 * {@link #stopRefresh()}. The header is the inner list's first header view, so item click
 * positions are one ahead of adapter indices (callers use position - 1).
 * <p>
 * The footer shows the text given to {@link #setPullLoadEnable(boolean, String)}. While load-more
 * is enabled and the data is not complete ({@link #setLoadDataComplete(boolean)}), a tap on the
 * footer or scrolling to rest at the end of the list calls {@link IXListViewListener#onLoadMore()}
 * and shows a spinner until {@link #stopLoadMore()}. A hidden footer (getmFooterView() set GONE)
 * takes no room and loads nothing.
 */
public class MyListView extends FrameLayout implements View.OnTouchListener, AbsListView.OnScrollListener {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    /** The header opens by a part of the finger's travel, which makes the pull feel heavy. */
    private static final float PULL_RATIO = 1.8f;
    /**
     * The header eases back over this many milliseconds when mIsAnimation is set.
     */
    private static final int RESET_DURATION = 300;

    private ListView mListView;
    private IXListViewListener mListener;

    private View mHeaderContainer;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    /**
     * Read from the header layout's layout_height, so that layout must give an exact size. Opening
     * past it arms the refresh, and during a refresh the header stays this tall.
     */
    private int mHeaderContentHeight;
    private int mHeaderState = STATE_NORMAL;
    private ValueAnimator mHeaderAnimator;

    private FooterLayout mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    /**
     * An empty text while nothing is loading collapses the footer content.
     */
    private String mFooterText = "";

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mLoadDataComplete;
    private boolean mIsAnimation;
    /**
     * -1 means no touch is in progress; the first MOVE then starts from its own y.
     */
    private float mLastY = -1;
    /**
     * True once a drag has been taken over as a pull, from the first qualifying MOVE until the
     * release.
     */
    private boolean mPulling;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mylistview, this, true);
        // The inflated layout must hold a ListView with the id android:id/list.
        mListView = (ListView) findViewById(android.R.id.list);

        // The list gives a header row of height 0 its natural height, so the row is a wrapper
        // and the open height is set on the bottom-aligned container inside it.
        mHeaderContainer = inflater.inflate(R.layout.mylistview_header, null);
        mHeaderContent = mHeaderContainer.findViewById(R.id.head_contentLayout);
        mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.head_arrowImageView);
        mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.head_progressBar);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.head_tipsTextView);
        mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
        LinearLayout headerView = new LinearLayout(context);
        headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added with no data and not selectable, so the header row itself cannot be clicked.
        mListView.addHeaderView(headerView, null, false);

        mFooterView = new FooterLayout(context);
        inflater.inflate(R.layout.mylistview_footer, mFooterView, true);
        // mFooterContent is the root of the footer layout; updateFooter hides and shows it as a
        // whole.
        mFooterContent = mFooterView.getChildAt(0);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.loading_progress);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.load_more);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mListView.addFooterView(mFooterView, null, false);
        // This puts the footer into its blank state before any text is given.
        updateFooter();

        mListView.setOnTouchListener(this);
        // Another OnScrollListener set through getmListView() would replace this one and end
        // scroll-triggered loading.
        mListView.setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public ListView getmListView() {
        return mListView;
    }

    public View getmFooterView() {
        return mFooterView;
    }

    /** Whether the list is springy: the header eases back and its arrow turns smoothly. */
    public void setIsAnimation(boolean isAnimation) {
        mIsAnimation = isAnimation;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the content's size; the header still opens only while pulling is
        // enabled.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Turns load-more on or off and sets the footer text ("查看更多", "没有更多数据！"); an empty
     * text leaves the footer blank and flat.
     */
    public void setPullLoadEnable(boolean enable, String footerText) {
        mEnablePullLoad = enable;
        mFooterText = footerText == null ? "" : footerText;
        if (!enable) {
            // Turning load-more off drops the loading flag so the spinner goes away; a later
            // stopLoadMore then does nothing.
            mPullLoading = false;
        }
        updateFooter();
    }

    /** Marks all pages as loaded; no more load-more calls until it is set back to false. */
    public void setLoadDataComplete(boolean complete) {
        mLoadDataComplete = complete;
    }

    public void stopRefresh() {
        // This acts only while refreshing, so extra calls do nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            updateFooter();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                // A new touch stops the header mid-animation, so the pull continues from its
                // current height.
                if (mHeaderAnimator != null) {
                    mHeaderAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // No DOWN was seen for this touch, so this move only sets the starting point.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull starts only at the top with a downward move. Once the header is open, any
                // move, up or down, resizes it until it closes.
                if (mEnablePullRefresh && isAtTop() && (getHeaderHeight() > 0 || deltaY > 0)) {
                    if (!mPulling) {
                        // The list lets go of the touch, so the release clicks no row.
                        mPulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        mListView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // A 90px finger move opens the header by 50px, and the height never goes below
                    // 0.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
                    if (!mPullRefreshing) {
                        // Crossing the content height switches between ready and normal as the
                        // finger moves; the state is left alone during a refresh.
                        setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
                    }
                    // The pull moves the header, not the list.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                boolean pulled = mPulling;
                mPulling = false;
                // A release past the content height starts a refresh, even when the release
                // arrives as a cancel.
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // Always runs, bringing the header back to 0, or to the content height during a
                // refresh.
                resetHeaderHeight();
                // The release is consumed only when this gesture was a pull.
                return pulled;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so loading starts when scrolling stops
        // with the footer row in view.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private boolean isAtTop() {
        // Top means row 0, the header wrapper, is visible with its top not above the list's top
        // edge; an empty list counts as at the top.
        return mListView.getFirstVisiblePosition() == 0
                && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
    }

    private void startLoadMore() {
        // A hidden footer blocks loading even when the list has been scrolled to its end.
        if (!mEnablePullLoad || mLoadDataComplete || mPullLoading || mListener == null
                || mFooterView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The flag is set before calling out, so a re-entry from the listener returns early.
        mPullLoading = true;
        updateFooter();
        mListener.onLoadMore();
    }

    private void updateFooter() {
        mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
        mFooterHint.setVisibility(mPullLoading ? View.GONE : View.VISIBLE);
        mFooterHint.setText(mFooterText);
        mFooterContent.setVisibility(mPullLoading || mFooterText.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private int getHeaderHeight() {
        // How far the header is open is stored only as the container's layout height; no separate
        // field keeps it.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Negative heights are clamped to 0, since an upward drag can overshoot.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    /** Closes the header, or leaves just its content showing while a refresh runs. */
    private void resetHeaderHeight() {
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        int from = getHeaderHeight();
        // During a refresh the header shrinks to the content height but never widens. With a
        // content height of 60, a header at 100 goes to 60, while one at 40 stays at 40.
        int to = mPullRefreshing ? Math.min(from, mHeaderContentHeight) : 0;
        if (from == to) {
            return;
        }
        if (!mIsAnimation) {
            setHeaderHeight(to);
            return;
        }
        // A new animator is made for each reset; it is cancelled by the next reset or by a new
        // touch.
        mHeaderAnimator = ValueAnimator.ofInt(from, to);
        mHeaderAnimator.setDuration(RESET_DURATION);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private void setHeaderState(int state) {
        if (state == mHeaderState) {
            return;
        }
        mHeaderArrow.clearAnimation();
        if (state == STATE_REFRESHING) {
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            // The arrow is turned 180 degrees in the ready state and back to 0 in the normal
            // state.
            float rotation = state == STATE_READY ? 180f : 0f;
            if (mIsAnimation) {
                mHeaderArrow.animate().rotation(rotation).setDuration(180).start();
            } else {
                mHeaderArrow.setRotation(rotation);
            }
            mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
        mHeaderState = state;
    }

    /** Footer row that takes no room while hidden (a hidden list row otherwise keeps its height). */
    private static class FooterLayout extends LinearLayout {

        FooterLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (getVisibility() == GONE) {
                // The width still follows the spec, and only the height is reported as 0.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /** Told when the user pulls the list to refresh or asks for the next page. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
