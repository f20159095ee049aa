package org.lasque.tusdk.impl.components.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * Stand-in for the TuSDK rotate-and-crop editor. Without the renderer it edits nothing: once
 * shown, it reports the picture of its input temp file, unedited, as the result (image, and
 * imageFile unless autoRemoveTemp deleted it). An unreadable input is reported as an error and
 * closes the editor. It shows no result preview.
 */
public class TuEditTurnAndCutFragment extends TuFragment {

    private File tempFile;
    private TuEditTurnAndCutFragmentDelegate delegate;
    boolean autoRemoveTemp;
    private boolean reported;

    public void setTempFilePath(File file) {
        tempFile = file;
    }

    public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isShowResultPreview() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (reported) return;
        reported = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    private void report() {
        TuSdkResult result = new TuSdkResult();
        result.image = TuSdk.loadImage(tempFile);
        if (result.image == null) {
            if (delegate != null) delegate.onComponentError(this, result, new Error("无法读取图片"));
            dismissActivityWithAnim();
            return;
        }
        if (autoRemoveTemp) {
            tempFile.delete();
        } else {
            result.imageFile = tempFile;
        }
        if (delegate != null && !delegate.onTuEditTurnAndCutFragmentEditedAsync(this, result)) {
            delegate.onTuEditTurnAndCutFragmentEdited(this, result);
        }
    }

    public interface TuEditTurnAndCutFragmentDelegate {
        void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        /** Returns true when it has handled the result itself; false passes it to the method above. */
        boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }
}
