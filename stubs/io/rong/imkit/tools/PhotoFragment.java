package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for the RongCloud IM kit's picture viewer: shows the picture of a Uri (file, content or
 * http(s); a web picture is first saved under the cache directory) and tells the listener the
 * local Uri, or that the picture could not be had. initPhoto may come before the view exists.
 */
public class PhotoFragment extends Fragment {

    private final Handler main = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private Bitmap bitmap;
    private Uri pendingUri;
    private PhotoDownloadListener pendingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        if (pendingUri != null) load(pendingUri, pendingListener);
        pendingUri = null;
        return imageView;
    }

    /**
     * thumbUri is ignored in this stub; nothing is shown until the full picture has loaded.
     */
    public void initPhoto(Uri uri, Uri thumbUri, PhotoDownloadListener listener) {
        if (getActivity() == null) {
            pendingUri = uri;
            pendingListener = listener;
        } else {
            load(uri, listener);
        }
    }

    private void load(final Uri uri, final PhotoDownloadListener listener) {
        final Context ctx = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri local = uri;
                Bitmap bmp = null;
                try {
                    String scheme = uri.getScheme();
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        File file = new File(ctx.getCacheDir(), "photo_" + Math.abs(uri.toString().hashCode()));
                        InputStream in = new URL(uri.toString()).openStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            in.transferTo(out);
                        } finally {
                            in.close();
                            out.close();
                        }
                        local = Uri.fromFile(file);
                    }
                    InputStream in = ctx.getContentResolver().openInputStream(local);
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException | RuntimeException e) {
                    bmp = null;
                }
                final Bitmap result = bmp;
                final Uri done = local;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (listener != null) listener.onDownloadError();
                            return;
                        }
                        bitmap = result;
                        if (imageView != null) imageView.setImageBitmap(result);
                        if (listener != null) listener.onDownloaded(done);
                    }
                });
            }
        }).start();
    }

    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }
}
