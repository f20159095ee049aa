/*
 * Wraps Universal Image Loader to show remote images with a placeholder, and provides reading,
 * shrinking and rotation for photos. Decoding follows two passes: read the bounds only, choose a
 * power-of-two inSampleSize with sampleSize, then decode the pixels. FileUtils.getThumbnail uses
 * the same sampleSize. Display options always use RGB_565 and honour EXIF orientation.
 */
package com.caldatec.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image loading through Universal Image Loader (set up once by the Application class) and
 * bitmap helpers for picked and edited photos.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";
    /** Longest side of a photo read for upload or shrunk for display. */
    private static final int MAX_PHOTO_SIDE = 1280;
    /**
     * Longest side that compressSize allows.
     */
    private static final int MAX_THUMB_SIDE = 480;

    /** Shows the image at {@code uri} in the view, with the default drawable while loading, for a blank uri and on failure. */
    public static void setImage(String uri, int defaultResId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // When the loader is not initialised, the loader is skipped entirely and the default
        // drawable is set directly.
        if (StringUtils.isBlank(uri) || !ImageLoader.getInstance().isInited()) {
            imageView.setImageResource(defaultResId);
            return;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, getOpition(defaultResId));
    }

    /** Options with the default drawable for loading, empty uri and failure; memory and disk cache on. */
    public static DisplayImageOptions getOpition(int defaultResId) {
        // A new options object is built on every call. RGB_565 has no alpha channel and takes two
        // bytes per pixel instead of four.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** Cached options without placeholders. */
    public static DisplayImageOptions getOpition() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** Decodes a drawable at no more than screen width, in RGB_565, for large backgrounds. */
    public static Bitmap compressImageById(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only fills the bounds. The sample size compares the drawable's longest
        // side with the screen width, so a 2160x1440 drawable on a 1080 px screen decodes at
        // sample 2.
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                DensityUtil.getScreenWidthPix(context));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /** The bitmap scaled down (ratio kept) so its longest side is at most 480 px. */
    public static Bitmap compressSize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An image that is already small enough is returned as the same object, not a copy, so the
        // input and the result may be one bitmap.
        if (longest <= MAX_THUMB_SIDE) {
            return bitmap;
        }
        // For example, 1920x1080 gives scale 0.25, so 480x270. Math.max(1, ...) stops a very thin
        // image from rounding a side to zero, which createScaledBitmap rejects.
        float scale = (float) MAX_THUMB_SIDE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Reads a picked or shot photo, sampled down to about 1280 px; null when it cannot be read. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // For example, a 4000x3000 photo gets sample 2 and decodes at 2000x1500. If the bounds
            // pass failed, the -1 bounds give sample 1, and the second decode returns null.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_PHOTO_SIDE);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /** Rotation (0, 90, 180, 270) that the photo's EXIF data asks for; 0 when there is none. */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        try {
            int orientation = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** Turns a camera photo upright: a quarter turn clockwise, the usual portrait shot. */
    public static Bitmap rotateBitMap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The angle is always 90; this method does not consult readPictureDegree. createBitmap
        // fits the rotated content into a new bitmap, so a 400x300 input comes back 300x400.
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Power-of-two sample size that keeps the longest side at or above {@code target}. */
    static int sampleSize(int width, int height, int target) {
        // Package-private so that FileUtils can reuse it.
        int longest = Math.max(width, height);
        int sample = 1;
        // Each doubling must still leave the longest side at or above target. For example, 3000 px
        // with target 1280 tries 1500 (kept, sample 2), then 750 (stop), so the result is 2. A
        // target of zero or less, or an image already smaller than the target, gives 1.
        while (target > 0 && longest / (sample * 2) >= target) {
            sample *= 2;
        }
        return sample;
    }
}
