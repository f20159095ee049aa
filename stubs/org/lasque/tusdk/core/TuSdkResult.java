package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import java.io.File;

import org.lasque.tusdk.core.struct.ImageSqlInfo;

/**
 * Stand-in for the TuSDK component result: the picture as a file, as a Bitmap, and the album row
 * it came from.
 */
public class TuSdkResult {

    public File imageFile;
    public Bitmap image;
    public ImageSqlInfo imageSqlInfo;
}
