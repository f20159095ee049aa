/*
 * Draws a horizontal progress bar with a percentage label riding at the tip of the filled part.
 * The constructor lays the styled attributes over the field defaults. onMeasure sizes the height
 * to the tallest of the two bars and the text. onDraw then lays out three pieces from left to
 * right along the vertical middle: the reached line, the label and the unreached line. One Paint
 * is shared by all three, so its colour and stroke width are set again before each piece is drawn.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.caldatec.android.R;

/**
 * Horizontal progress bar that writes its percentage ("30%") at the end of the reached part:
 * reached bar, the number, then the unreached bar. Colours, bar heights, text size, colour,
 * offset and visibility come from the progress_* attrs.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    /**
     * The value of progress_text_visibility that means the text is shown; any other value hides
     * the text and drops its room from the layout.
     */
    private static final int VISIBLE = 0;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mTextColor = 0xFFFC00D1;
    /**
     * Field initializers run after the ProgressBar constructor returns, so getResources() is
     * already usable when these defaults are converted with the display metrics.
     */
    protected int mTextSize = sp2px(10);
    protected int mTextOffset = dp2px(10);
    protected int mReachedBarHeight = dp2px(2);
    protected int mReachedBarColor = 0xFFFC00D1;
    protected int mUnReachedBarColor = 0xFFD3D6DA;
    protected int mUnReachedBarHeight = dp2px(2);
    protected boolean mIfDrawText = true;

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each read falls back to the current field value when the attribute is missing from the
        // layout; recycle() hands the array back, so nothing may be read from it after that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
        mTextColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, mTextColor);
        mTextSize = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, mTextSize);
        mReachedBarColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, mTextColor);
        mUnReachedBarColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, mUnReachedBarColor);
        mReachedBarHeight = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, mReachedBarHeight);
        mUnReachedBarHeight = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, mUnReachedBarHeight);
        mTextOffset = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, mTextOffset);
        mIfDrawText = a.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, VISIBLE) == VISIBLE;
        a.recycle();
        // The text size is set here once, so the descent and ascent in onMeasure and measureText
        // in onDraw all use the final size.
        mPaint.setTextSize(mTextSize);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The text height is the span from ascent to descent of the font, and it counts only when
        // the text is drawn.
        int textHeight = mIfDrawText ? (int) (mPaint.descent() - mPaint.ascent()) : 0;
        int height = Math.max(Math.max(mReachedBarHeight, mUnReachedBarHeight), textHeight)
                + getPaddingTop() + getPaddingBottom();
        // The width always takes the full size offered, while the height goes through resolveSize,
        // so an exact height spec overrides the computed one.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        canvas.save();
        // From here on, x 0 is the left padding edge and y 0 is the vertical centre, so both lines
        // are drawn at y 0 with their strokes centred on it.
        canvas.translate(getPaddingLeft(), getHeight() / 2f);

        // A max of 0 is treated as 1 to avoid dividing by zero, and the ratio is clamped to 0..1.
        // For example, progress 30 of 100 gives 0.3 and "30%", and progress 150 shows "100%".
        int max = getMax() > 0 ? getMax() : 1;
        float ratio = Math.min(1f, Math.max(0f, getProgress() * 1.0f / max));
        String text = (int) (ratio * 100) + "%";
        float textWidth = mIfDrawText ? mPaint.measureText(text) : 0;
        float gap = mIfDrawText ? mTextOffset / 2f : 0;

        float reachedEnd = ratio * available;
        // When the label would run past the right edge, it is pulled back to end exactly at that
        // edge and the unreached line is skipped. For example, with 200px available and a ratio of
        // 0.95, reachedEnd is 190; a 30px label moves it to 170.
        boolean noRoom = reachedEnd + textWidth > available;
        if (noRoom) {
            reachedEnd = available - textWidth;
        }
        // The reached line stops half the text offset before the label, and the unreached line
        // starts half the offset after it. When barEnd is not positive, as at 0%, no reached line
        // is drawn.
        float barEnd = reachedEnd - gap;
        if (barEnd > 0) {
            mPaint.setColor(mReachedBarColor);
            mPaint.setStrokeWidth(mReachedBarHeight);
            canvas.drawLine(0, 0, barEnd, 0, mPaint);
        }
        if (mIfDrawText) {
            mPaint.setColor(mTextColor);
            // This moves the baseline so the text's vertical centre lands on y 0, the centre line
            // of the bar.
            float y = -(mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(text, reachedEnd, y, mPaint);
        }
        if (!noRoom) {
            float start = reachedEnd + gap + textWidth;
            mPaint.setColor(mUnReachedBarColor);
            mPaint.setStrokeWidth(mUnReachedBarHeight);
            canvas.drawLine(start, 0, available, 0, mPaint);
        }
        canvas.restore();
    }

    protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                getResources().getDisplayMetrics());
    }

    protected int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                getResources().getDisplayMetrics());
    }
}
