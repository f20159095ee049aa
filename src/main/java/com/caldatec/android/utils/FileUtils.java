/*
 * Manages photo files on disk: it picks a pictures folder, derives the upload file for a name,
 * writes bitmaps there as JPEG and decodes downsized thumbnails from content URIs. saveBitmap goes
 * through getSharedPicFile, which goes through getImageStorePath, so every save makes sure both
 * folders exist before writing. getThumbnail reads the URI twice: first for bounds only, then for
 * pixels at a sample size taken from ImageUtil.sampleSize.
 */
package com.caldatec.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo files: where camera shots go, the copies saved for upload, thumbnails of picked photos.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    public static void delFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // isFile skips missing paths and directories, so a folder path deletes nothing, and the
        // result of delete is not reported.
        if (file.isFile()) {
            file.delete();
        }
    }

    /** The app's picture folder (external when mounted, else internal), created if missing. */
    public static File getImageStorePath(Context context) {
        File dir = null;
        // The external folder is tried only when storage is mounted. A null result from it falls
        // through to the internal folder below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        // The result of mkdirs is ignored because it is false when the folder already exists,
        // which is the usual case.
        dir.mkdirs();
        return dir;
    }

    /** The file that {@link #saveBitmap} writes for {@code name}: "&lt;name&gt;.jpg" in the upload folder. */
    public static File getSharedPicFile(Context context, String name) {
        File dir = new File(getImageStorePath(context), "upload");
        dir.mkdirs();
        // The same name always maps to the same file, so saving again under a name overwrites the
        // earlier photo.
        return new File(dir, name + ".jpg");
    }

    /** Saves the bitmap as JPEG under {@code name} for a later upload; a null bitmap saves nothing. */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            Log.w(TAG, "no bitmap to save as " + name);
            return;
        }
        saveBitmapToLoacl(bitmap, getSharedPicFile(context, name));
    }

    /** Writes the bitmap as JPEG to the file; false when it could not be written. */
    public static boolean saveBitmapToLoacl(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        // try-with-resources closes the stream even when compress fails. An IOException thrown
        // while closing is also caught below.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 on the JPEG 0 to 100 scale. compress returns false when encoding
            // fails, and that result is passed straight back.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return false;
        }
    }

    /**
     * The photo at {@code uri} decoded with its longest side sampled down towards {@code size}
     * pixels (never below it).
     *
     * @throws IOException when the photo cannot be opened (FileNotFoundException) or is not an image
     */
    public static Bitmap getThumbnail(Context context, Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated, so the returned null is expected here.
            BitmapFactory.decodeStream(in, null, options);
        }
        // Data that cannot be decoded leaves the bounds at -1, which is caught here before a
        // sample size is chosen.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }
        options.inSampleSize = ImageUtil.sampleSize(options.outWidth, options.outHeight, size);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        // A second stream is opened because the first one was consumed and closed by the bounds
        // pass.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return bitmap;
    }
}
