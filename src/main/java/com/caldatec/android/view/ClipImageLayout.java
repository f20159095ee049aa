/*
 * Lets the user pick a square region of a bitmap. FIT_CENTER lays the image out, imageBounds maps
 * the drawable rectangle through the image matrix into view coordinates, and window places the
 * crop square inside it using the shared offset. onTouchEvent adds finger movement along the
 * longer side to offset, onDraw dims everything outside the window, and clip maps the window back
 * through the inverse matrix to bitmap pixels. window also clamps offset, so every draw or clip
 * keeps it in range.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the whole image with a square crop window as large as its shorter side. Dragging moves
 * the window along the longer side; clip() cuts that square out of the original bitmap.
 */
public class ClipImageLayout extends ImageView {

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Shift of the window from the image centre along the longer side, in view pixels.
    private float offset;
    /**
     * Finger position at the previous event, so each move adds only the distance covered since
     * then.
     */
    private float lastX, lastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER keeps the whole image visible with its ratio kept, so the window can always
        // lie fully within it.
        setScaleType(ScaleType.FIT_CENTER);
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is 2 dp wide, converted to pixels here.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only this setter resets offset. Other ways of setting an image keep the old shift, which
        // window then clamps.
        offset = 0;
        super.setImageBitmap(bm);
    }

    /** The shown image in view coordinates, or null before there is an image and a size. */
    private RectF imageBounds() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The image matrix holds the FIT_CENTER scale and centring but not the padding, so the
        // padding is added after mapping.
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    /** The crop window in view coordinates, kept inside the shown image. */
    private RectF window(RectF b) {
        float side = Math.min(b.width(), b.height());
        // slack is how far the window can move each way from the centre. For example, an image
        // shown at 1000x600 gives side 600 and slack 200, so offset is clamped to -200..200. A
        // square image has slack 0, so the window cannot move.
        float slack = (Math.max(b.width(), b.height()) - side) / 2;
        // The clamp is written back into the field, so once drawn, a drag past an edge leaves no
        // surplus to undo before the window moves back.
        offset = Math.max(-slack, Math.min(slack, offset));
        float left = b.centerX() - side / 2;
        float top = b.centerY() - side / 2;
        if (b.width() > b.height()) {
            left += offset;
        } else {
            top += offset;
        }
        return new RectF(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF b = imageBounds();
        if (b == null) {
            return;
        }
        RectF w = window(b);
        // Four bands around the window, full width above and below it and at its own height to the
        // left and right, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), w.top, maskPaint);
        canvas.drawRect(0, w.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, w.top, w.left, w.bottom, maskPaint);
        canvas.drawRect(w.right, w.top, getWidth(), w.bottom, maskPaint);
        canvas.drawRect(w, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF b = imageBounds();
        if (b == null) {
            // With no image or size yet, returning false lets the touch go to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only movement along the longer side counts; movement across it is ignored.
                offset += b.width() > b.height() ? event.getX() - lastX : event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                // Up, cancel and all other actions are consumed and change nothing.
                return true;
        }
    }

    /**
     * The square under the window, cut from the original bitmap at its own resolution. Before the
     * view has a size, the centre square is taken. Null when no bitmap is shown.
     */
    public Bitmap clip() {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            return null;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        // The default is the centre square of the bitmap. It is used when the view has no size yet
        // or the matrix cannot be inverted.
        int side = Math.min(src.getWidth(), src.getHeight());
        int x = (src.getWidth() - side) / 2;
        int y = (src.getHeight() - side) / 2;
        RectF b = imageBounds();
        if (b != null) {
            RectF w = window(b);
            // Padding is removed first because imageBounds added it after the matrix mapping.
            w.offset(-getPaddingLeft(), -getPaddingTop());
            Matrix inverse = new Matrix();
            if (getImageMatrix().invert(inverse)) {
                inverse.mapRect(w);
                // The drawable may be scaled for density; map back to bitmap pixels.
                float sx = (float) src.getWidth() / d.getIntrinsicWidth();
                float sy = (float) src.getHeight() / d.getIntrinsicHeight();
                // For example, a 2000x1000 bitmap shown at 1000x500 has an inverse scale of 2, so
                // a window whose left edge is at 300 after padding starts at bitmap x 600, with a
                // 1000 px side.
                x = Math.round(w.left * sx);
                y = Math.round(w.top * sy);
            }
        }
        // Rounding can push the square a pixel past an edge, so x and y are clamped to keep the
        // region inside the bitmap for createBitmap.
        x = Math.max(0, Math.min(src.getWidth() - side, x));
        y = Math.max(0, Math.min(src.getHeight() - side, y));
        // side is the bitmap's shorter side, so the crop keeps full resolution. For a square
        // bitmap the region is the whole bitmap, and createBitmap may return the source itself.
        return Bitmap.createBitmap(src, x, y, side, side);
    }
}
