package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

/**
 * Stand-in for the TuSDK multi-function editor (filters, crop, stickers...). Without the renderer
 * it edits nothing: showComponent() hands the picture it was given (the Bitmap, else the temp
 * file's picture) straight back to the delegate with the same temp file and album record. With no
 * picture at all it reports nothing.
 */
public class TuEditMultipleComponent extends TuSdkComponent {

    private final ComponentOption option = new ComponentOption();
    private Bitmap image;
    private ImageSqlInfo imageSqlInfo;
    private File tempFile;

    public TuEditMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(activity, delegate);
    }

    public ComponentOption componentOption() {
        return option;
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public TuEditMultipleComponent setImageSqlInfo(ImageSqlInfo info) {
        this.imageSqlInfo = info;
        return this;
    }

    public TuEditMultipleComponent setTempFilePath(File file) {
        this.tempFile = file;
        return this;
    }

    /** Accepted; the stand-in never shows a screen, so there is nothing to close. */
    public TuEditMultipleComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        return this;
    }

    @Override
    public void showComponent() {
        TuSdkResult result = new TuSdkResult();
        result.image = image != null ? image : TuSdk.loadImage(tempFile);
        result.imageFile = tempFile;
        result.imageSqlInfo = imageSqlInfo;
        if (result.image != null && delegate != null) delegate.onComponentFinished(result, null, null);
    }

    public static class ComponentOption {
        private final EditMultipleOption editMultipleOption = new EditMultipleOption();

        public EditMultipleOption editMultipleOption() {
            return editMultipleOption;
        }
    }

    /** Saving to the system album is accepted and not done: the stand-in writes no album. */
    public static class EditMultipleOption {
        public void setSaveToAlbum(boolean saveToAlbum) {
        }
    }
}
