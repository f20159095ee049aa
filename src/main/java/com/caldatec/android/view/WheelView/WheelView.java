/*
 * Draws a vertical picker from an ArrayWheelAdapter and turns touch drags, flings and settle
 * animations into changes of the current item. Every movement goes through doScroll, which adds
 * pixels to scrollingOffset and converts whole rows of it into item changes, so the offset always
 * stays below one row. Flings and settling are driven by a Scroller, stepped by main-thread
 * handler messages about every 16 ms; each frame feeds the change in scroller position into
 * doScroll. isScrollingPerformed brackets a user turn between the start and finish callbacks, and
 * isSettling tells a final settle from a fling.
 */
package com.caldatec.android.view.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The current item sits in the middle row with visibleItems rows in all.
 * Dragging turns the wheel (a fling keeps it turning); when the finger lifts it settles on the
 * nearest item, telling the changing listeners of every item it passes and the scroll listeners
 * (registered with callBack) when it starts and when it has settled. A cyclic wheel wraps from
 * the last item to the first; a non-cyclic one stops at its ends.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int TEXT_SIZE_SP = 20;
    /**
     * The settle animation to the nearest row lasts this many milliseconds; FRAME_DELAY is the gap
     * in ms between animation frames.
     */
    private static final int SETTLE_DURATION = 300;
    private static final int FRAME_DELAY = 16;
    private static final int MSG_FRAME = 1;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean cyclic;

    /**
     * The row height is twice the text size and is fixed at construction; every conversion from
     * pixels to rows divides by it. For example, 20sp at a scaled density of 2 gives 40px text and
     * 80px rows.
     */
    private final int itemHeight;
    /** Pixels the items are drawn below (positive) or above (negative) their rest position. */
    private int scrollingOffset;

    /**
     * True from the first moved pixel of a drag until finishScrolling, so each start callback is
     * paired with one finish callback.
     */
    private boolean isScrollingPerformed;
    /**
     * Set while the scroller runs the settle animation and clear while it runs a fling;
     * onAnimationFrame uses it to choose what comes next.
     */
    private boolean isSettling;
    private int lastTouchY;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final Scroller scroller;
    /**
     * The scroller's position at the previous frame. Frames pass only the difference to doScroll,
     * so this is reset to 0 whenever a scroller run starts from 0.
     */
    private int lastScrollY;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Frames are posted to the main looper, so doScroll and all listeners run on the UI thread.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onAnimationFrame();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        valuePaint.setTextSize(textSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setFakeBoldText(true);
        centerPaint.setColor(0x33000000);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Only the partial row offset is cleared; currentItem keeps its value.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Makes index the current item, wrapped into range on a cyclic wheel and clamped to it
     * otherwise; the changing listeners hear of a change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // A running fling or settle is stopped first, so a pending frame cannot move the wheel off
        // the new item.
        scroller.forceFinished(true);
        animationHandler.removeMessages(MSG_FRAME);
        scrollingOffset = 0;
        // With 5 items, a cyclic wheel turns -1 into 4 and 7 into 2, while a non-cyclic one turns
        // -1 into 0 and 7 into 4.
        changeCurrentItem(cyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1)));
        invalidate();
    }

    /** Registers a listener for the start and end of each turn of the wheel. */
    public void callBack(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** The label of the current item, or null without items. */
    public String getNowItem() {
        return adapter == null ? null : adapter.getItem(currentItem);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        // Java's % keeps the sign of the dividend, so the added count brings negatives into range:
        // wrap(-1, 5) is (-1 + 5) % 5 = 4.
        return ((index % count) + count) % count;
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxLabel = 0;
        // The width fits the widest label in the bold value paint, plus one row height of margin.
        for (int i = 0; i < getItemsCount(); i++) {
            String label = adapter.getItem(i);
            if (label != null) {
                maxLabel = Math.max(maxLabel, valuePaint.measureText(label));
            }
        }
        int width = (int) maxLabel + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        // The band that highlights the middle row is drawn even when there are no items.
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
        if (count == 0) {
            return;
        }
        float x = getWidth() / 2f;
        // One extra row is drawn beyond each half so that rows sliding in from the edges show
        // while scrollingOffset is not zero; with 5 visible items, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String label = adapter.getItem(index);
            if (label == null) {
                continue;
            }
            Paint paint = i == 0 ? valuePaint : itemPaint;
            // Row i is drawn i rows below the centre and shifted by the offset; subtracting half
            // of descent plus ascent centres the text on that row.
            float rowCenter = centerY + i * itemHeight + scrollingOffset;
            canvas.drawText(label, x, rowCenter - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the wheel is disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getY();
                // A new touch stops any fling or settle where it is, and leaves the partial offset
                // for the drag to continue from.
                scroller.forceFinished(true);
                animationHandler.removeMessages(MSG_FRAME);
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the gesture once it has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) event.getY() - lastTouchY;
                if (delta != 0) {
                    if (!isScrollingPerformed) {
                        isScrollingPerformed = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fling follows only a real drag whose speed is above the system minimum;
                // anything else settles at once. The fling's bounds are huge, so the wheel is
                // stopped by its ends and not by the Scroller.
                if (isScrollingPerformed && Math.abs(velocity) > minFlingVelocity) {
                    isSettling = false;
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    animationHandler.sendEmptyMessage(MSG_FRAME);
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    /** Moves the items by delta pixels, passing the current item on by each whole row crossed. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        scrollingOffset += delta;
        // Items moved down (positive offset) bring earlier items into the middle.
        int shift = scrollingOffset / itemHeight;
        int pos = currentItem - shift;
        if (cyclic) {
            pos = wrap(pos, count);
        } else if (pos < 0) {
            shift = currentItem;
            pos = 0;
        } else if (pos >= count) {
            shift = currentItem - count + 1;
            pos = count - 1;
        }
        // The offset is read before the listeners run, because a listener that calls
        // setCurrentItem resets scrollingOffset.
        int offset = scrollingOffset;
        changeCurrentItem(pos);
        // With 80px rows, currentItem 5 and an offset of +170, shift is 2, the current item
        // becomes 3 and 10px remain. On a non-cyclic wheel at item 1, the same offset gives shift
        // 1, item 0 and 90px, which is then capped to 40.
        scrollingOffset = offset - shift * itemHeight;
        if (!cyclic) {
            // Past an end the wheel only gives way half a row.
            if (pos == 0 && scrollingOffset > 0) {
                scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
            } else if (pos == count - 1 && scrollingOffset < 0) {
                scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
            }
        }
        invalidate();
    }

    /** Turns the wheel to the nearest item, then reports the end of the turn. */
    private void settle() {
        int count = getItemsCount();
        int distance = -scrollingOffset;
        // This rounds to the nearer row: past half a row the wheel moves on by a full row,
        // otherwise back to 0, and a non-cyclic wheel never moves beyond its end. With 80px rows
        // and an offset of 50, the distance is 30; doScroll turns that into offset 80, so the
        // wheel moves back one item and the offset returns to 0.
        if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
            distance = -itemHeight - scrollingOffset;
        }
        // When already at rest, the turn ends at once with no animation.
        if (distance == 0) {
            finishScrolling();
            return;
        }
        isSettling = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        animationHandler.sendEmptyMessage(MSG_FRAME);
    }

    private void onAnimationFrame() {
        // Each frame feeds the scroller's new y minus the last y into doScroll, so the animation
        // acts like further finger movement.
        boolean running = scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        int delta = y - lastScrollY;
        lastScrollY = y;
        if (delta != 0) {
            doScroll(delta);
        }
        // Checked only for flings on a non-cyclic wheel; the end is reached when the first item is
        // pulled down or the last item is pushed up.
        if (!isSettling && !cyclic && (currentItem == 0 && scrollingOffset > 0
                || currentItem == getItemsCount() - 1 && scrollingOffset < 0)) {
            // A fling that has reached an end stops there.
            scroller.forceFinished(true);
            running = false;
        }
        // After a settle, the offset is forced to 0 to remove rounding leftovers. After a fling,
        // the wheel still settles, and that settle finishes the turn.
        if (running && !scroller.isFinished()) {
            animationHandler.sendEmptyMessageDelayed(MSG_FRAME, FRAME_DELAY);
        } else if (isSettling) {
            isSettling = false;
            scrollingOffset = 0;
            invalidate();
            finishScrolling();
        } else {
            settle();
        }
    }

    private void finishScrolling() {
        // Without a real drag no finish is reported, matching the start callback that was never
        // sent.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
