package org.lasque.tusdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.album.TuAlbumComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

/**
 * Stand-in for the TuSDK entry point (org.lasque.tusdk.core.TuSdk). The SDK's image renderer is not
 * here: the components pass pictures through unedited. See TuAlbumComponent for where album
 * pictures come from and CameraHelper for where "captured" pictures come from.
 */
public class TuSdk {

    /** Album: the user picks a picture from the device's gallery. */
    public static TuSdkComponent albumCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuAlbumComponent(activity, delegate);
    }

    /** Multi-function editor: hands back the picture it is given, unedited. */
    public static TuEditMultipleComponent editMultipleCommponent(Activity activity,
                                                                 TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuEditMultipleComponent(activity, delegate);
    }

    public static TuEditMultipleComponent editMultipleCommponent(TuFragment fragment,
                                                                 TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuEditMultipleComponent(fragment.getActivity(), delegate);
    }

    /** The picture of a file, scaled down by powers of two to at most 2048 px a side; null if unreadable. */
    public static Bitmap loadImage(File file) {
        if (file == null) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 2048) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }
}
