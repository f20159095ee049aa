/*
 * Reacts to pressed-state changes by tinting the image and the background with a translucent black
 * filter, and clears the filter on release. drawableStateChanged runs on every state change, such
 * as focus, but only the pressed state decides whether the filter is on.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button that darkens while pressed. The filter covers both the image and the background,
 * because title bars set their icon as the background (TitleLayout.setIvRight).
 */
public class FilterImageView extends ImageView {

    private static final int PRESSED_FILTER = Color.argb(0x66, 0, 0, 0);

    public FilterImageView(Context context) {
        super(context);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        applyFilter(getDrawable(), pressed);
        applyFilter(getBackground(), pressed);
        invalidate();
    }

    private void applyFilter(Drawable drawable, boolean pressed) {
        if (drawable == null) {
            return;
        }
        if (pressed) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views that share the same drawable. SRC_ATOP darkens only the drawn pixels and
            // leaves transparent areas clear.
            drawable.mutate().setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.clearColorFilter();
        }
    }
}
