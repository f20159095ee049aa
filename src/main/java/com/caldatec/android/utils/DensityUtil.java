/*
 * Converts between dp and pixels using the display density of the context's resources, and sizes
 * square image tiles from the screen width. setViewLayoutParams builds on dip2px and
 * getScreenWidthPix.
 */
package com.caldatec.android.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * dp/px conversion and screen-size helpers.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value when the input is not
        // negative. For example, 10 dp at density 2.75 is 27.5 + 0.5, so it gives 28 px rather
        // than 27.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidthPix(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Makes the image a square tile, one of {@code columns} across the screen width minus the
     * 25dp that the list rows take for their padding.
     */
    public static void setViewLayoutParams(ImageView imageView, int columns) {
        Context context = imageView.getContext();
        // Integer division drops the remainder. For example, a 1080 px screen less 25 dp at
        // density 3 (75 px) leaves 1005, and 1005 / 3 columns gives 335 px per side. columns must
        // not be zero.
        int side = (getScreenWidthPix(context) - dip2px(context, 25)) / columns;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // A view not yet in a parent has no layout params, so fresh ones are made. Otherwise the
        // existing object is changed in place, so it keeps its parent-specific type and margins.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(side, side);
        } else {
            lp.width = side;
            lp.height = side;
        }
        imageView.setLayoutParams(lp);
    }
}
