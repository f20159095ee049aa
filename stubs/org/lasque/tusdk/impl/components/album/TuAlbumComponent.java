package org.lasque.tusdk.impl.components.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

/**
 * Stand-in for the TuSDK album component. The user picks a picture with the device's gallery
 * (ACTION_GET_CONTENT, image/*); the pick is copied to a temp file under the cache directory and
 * reported as imageFile + image + imageSqlInfo (the picked Uri). A cancelled pick reports a null
 * result; an unreadable one reports an Error.
 */
public class TuAlbumComponent extends TuSdkComponent {

    public TuAlbumComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(activity, delegate);
    }

    @Override
    public void showComponent() {
        PickFragment pick = new PickFragment();
        pick.delegate = delegate;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(pick, "tusdk_album").commitAllowingStateLoss();
    }

    /** Headless fragment that asks the gallery for a picture and takes its answer. */
    public static class PickFragment extends TuFragment {
        TuSdkComponentDelegate delegate;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            TuSdkComponentDelegate d = delegate;
            dismissActivityWithAnim();
            if (d == null) return;
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                d.onComponentFinished(null, null, null);
                return;
            }
            Uri uri = data.getData();
            TuSdkResult result = new TuSdkResult();
            result.imageFile = new File(getActivity().getCacheDir(), "tusdk_album_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(result.imageFile);
                try {
                    in.transferTo(out);
                } finally {
                    in.close();
                    out.close();
                }
            } catch (IOException | RuntimeException e) {
                d.onComponentFinished(null, new Error("图片读取失败", e), null);
                return;
            }
            result.image = TuSdk.loadImage(result.imageFile);
            result.imageSqlInfo = new ImageSqlInfo(uri);
            if (result.image == null) {
                d.onComponentFinished(null, new Error("不是图片"), null);
            } else {
                d.onComponentFinished(result, null, null);
            }
        }
    }
}
