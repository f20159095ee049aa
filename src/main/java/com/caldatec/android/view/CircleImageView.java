/*
 * Draws the image itself instead of through ImageView, whose drawing, scale type and image matrix
 * therefore do not apply. Each frame it turns the drawable into a bitmap, builds a BitmapShader
 * scaled and moved so the bitmap covers a circle of the computed radius, and paints that circle.
 * It then strokes the border ring on top. A drawable that is not a BitmapDrawable is rendered once
 * and kept in mBitmap until a different drawable is set.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caldatec.android.R;

/**
 * ImageView that shows its image centre-cropped into a circle, with an optional border ring
 * (attrs border_width, border_color, border_overlay). With border_overlay the ring is drawn over
 * the image's edge; without it the image circle shrinks to sit inside the ring.
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    private int mBorderWidth;
    private int mBorderColor = Color.WHITE;
    private boolean mBorderOverlay;

    /** Rendering of a drawable that is not a bitmap, and the drawable it was made from. */
    private Bitmap mBitmap;
    private Drawable mBitmapSource;

    public CircleImageView(Context context) {
        // This constructor reads no attributes, so the border stays off (width 0) with white as
        // its colour.
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        // The TypedArray is a pooled object and must be recycled once its values are read.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float outer = Math.min(width, height) / 2f;
        // ring is the centre of the stroke, which puts half the border inside the line and half
        // outside, keeping the ring within outer. For example, a 100x80 content area with border 4
        // gives outer 40 and ring 38, and radius 40 with overlay or 36 without.
        float ring = outer - mBorderWidth / 2f;
        float radius = mBorderOverlay ? outer : outer - mBorderWidth;

        Bitmap bitmap = drawable == null ? null : getBitmap(drawable);
        // A border as wide as the circle's radius or wider leaves radius at zero or less, and then
        // only the ring is drawn.
        if (bitmap != null && radius > 0) {
            // Centre crop of the bitmap onto the circle's square.
            float side = radius * 2;
            // Scaling by the shorter bitmap side makes that side span the diameter exactly, and
            // the translation centres the longer side, which the circle crops. For example, a
            // 200x100 bitmap with radius 36 gets scale 0.72, becomes 144x72, and is shifted 72
            // left and 36 up from the centre.
            float scale = side / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
                    cy - bitmap.getHeight() * scale / 2f);
            // A new shader is made every frame, so a changed bitmap or size always shows. The
            // scaled bitmap covers the circle's square, so CLAMP edges are not reached.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, mBitmapPaint);
        }
        if (mBorderWidth > 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            canvas.drawCircle(cx, cy, ring, mBorderPaint);
        }
    }

    /** The drawable as a bitmap; drawables that are not bitmaps are rendered once at their size. */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is keyed on the drawable object itself, so setting the same object again after
        // its content changes keeps the old rendering.
        if (mBitmap == null || mBitmapSource != drawable) {
            mBitmapSource = drawable;
            // Drawables without an intrinsic size, such as plain colours, report -1, so a floor of
            // 2 px is used and the shader stretches that small bitmap over the circle.
            int w = Math.max(drawable.getIntrinsicWidth(), 2);
            int h = Math.max(drawable.getIntrinsicHeight(), 2);
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(c);
        }
        return mBitmap;
    }
}
