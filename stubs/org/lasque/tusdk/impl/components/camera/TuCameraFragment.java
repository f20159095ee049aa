package org.lasque.tusdk.impl.components.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * Stand-in for the TuSDK camera screen. There is no camera device: the "preview" shows the picture
 * source file of {@link CameraHelper#setPictureSource(File)}, and "拍照" captures a copy of it (to a
 * temp file under the cache directory when saveToTemp is set, else as a Bitmap). The layout id,
 * filters, ratio and long-touch options have nothing to act on and are kept only.
 */
public class TuCameraFragment extends TuFragment {

    private TuCameraFragmentDelegate delegate;
    boolean saveToTemp;

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        ImageView preview = new ImageView(ctx);
        preview.setImageBitmap(TuSdk.loadImage(CameraHelper.getPictureSource()));
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(ctx);
        Button cancel = new Button(ctx);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActivityWithAnim();
            }
        });
        Button capture = new Button(ctx);
        capture.setText("拍照");
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        bar.addView(cancel);
        bar.addView(capture);
        root.addView(bar);
        return root;
    }

    /** Takes a picture from the source and reports it to the delegate. */
    public void capture() {
        if (delegate == null) return;
        File source = CameraHelper.getPictureSource();
        TuSdkResult result = new TuSdkResult();
        try {
            if (saveToTemp) {
                result.imageFile = new File(getActivity().getCacheDir(), "tusdk_camera_" + System.currentTimeMillis() + ".jpg");
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(result.imageFile);
                try {
                    in.transferTo(out);
                } finally {
                    in.close();
                    out.close();
                }
            } else {
                result.image = TuSdk.loadImage(source);
                if (result.image == null) throw new IOException("unreadable picture " + source);
            }
        } catch (IOException | RuntimeException e) {
            delegate.onComponentError(this, result, new Error("拍照失败", e));
            return;
        }
        if (!delegate.onTuCameraFragmentCapturedAsync(this, result)) {
            delegate.onTuCameraFragmentCaptured(this, result);
        }
    }

    public interface TuCameraFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        /** Returns true when it has handled the picture itself; false passes it to onTuCameraFragmentCaptured. */
        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }
}
