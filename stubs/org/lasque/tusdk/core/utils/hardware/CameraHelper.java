package org.lasque.tusdk.core.utils.hardware;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;

/**
 * Stand-in for the TuSDK camera hardware helper. There is no camera device here: the stand-in
 * camera's picture source is a file set with {@link #setPictureSource(File)} (by a test, or any
 * code that has a picture to offer); each "capture" takes a copy of that file. With no readable
 * source set, the device counts as having no camera.
 */
public class CameraHelper {

    private static File pictureSource;

    public static void setPictureSource(File file) {
        pictureSource = file;
    }

    public static File getPictureSource() {
        return pictureSource;
    }

    /** Shows an alert and returns true when there is no camera (no readable picture source). */
    public static boolean showAlertIfNotSupportCamera(Activity activity) {
        // Only the picture source file is checked here, while the TuSDK helper checks the device's
        // camera hardware.
        if (pictureSource != null && pictureSource.isFile()) return false;
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("当前设备无法使用相机")
                .setPositiveButton("确定", null).show();
        return true;
    }
}
