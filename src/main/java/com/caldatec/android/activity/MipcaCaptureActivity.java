/*
 * Runs a one-frame loop: requestFrame asks the frame source for a single preview, onPreviewFrame
 * hands the bytes to a one-thread executor, and the result returns to the main thread as a
 * message. That message either handles the text or asks for the next frame. At most one frame is
 * in flight, so the shared QRCodeReader serves one decode at a time. The scanning flag, set in
 * onResume and cleared in onPause, stops the loop and makes late results count for nothing.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.camera.CameraFrameSource;
import com.caldatec.android.view.TitleLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫。Reads camera preview frames one at a time and decodes them off the main thread. A shop's
 * code, the shop page address that ShareDialog shares (".../weixin/shop/<id>/"), opens that shop's
 * details, from where the bill is paid; any other code is answered on screen and scanning goes on.
 */
public class MipcaCaptureActivity extends BaseActivity implements CameraFrameSource.PreviewCallback {

    /**
     * Anchored at both ends and matched against the whole trimmed text; a code ending in
     * "/shop/42/" or "/shop/42" gives 42, and any trailing query makes it not a shop's code.
     */
    private static final Pattern SHOP_CODE =
            Pattern.compile("^https?://www\\.shop\\.example/weixin/shop/(\\d+)/?$");

    /** How long an answer to a code that is not a shop's stays before the next frame is read. */
    static final long RESUME_DELAY_MS = 3000;

    private final CameraFrameSource frameSource = CameraFrameSource.get();
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Byte-mode text in a code is read as UTF-8.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private ExecutorService decodeExecutor;
    private Handler handler;
    private TextView tvResult;
    private MediaPlayer beepPlayer;
    private boolean scanning;

    private final Runnable resumeScan = new Runnable() {
        @Override
        public void run() {
            requestFrame();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter("扫一扫");
        tvResult = (TextView) findViewById(R.id.tv_capture_result);

        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        decodeExecutor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so decode results reach the views on the UI thread even though
        // they are posted from the executor.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case R.id.decode_succeeded:
                        handleDecode((String) msg.obj);
                        break;
                    case R.id.decode_failed:
                        requestFrame();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The frame source is opened before scanning starts, and the loop is primed with one
        // request.
        frameSource.open();
        scanning = true;
        requestFrame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so a result already on its way is dropped; then pending results and the
        // delayed resume are removed and the camera is closed.
        scanning = false;
        handler.removeCallbacksAndMessages(null);
        frameSource.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decodeExecutor != null) {
            // Frames that arrive after shutdown are refused by the executor, which onPreviewFrame
            // absorbs.
            decodeExecutor.shutdownNow();
        }
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    private void requestFrame() {
        if (scanning) {
            frameSource.requestPreviewFrame(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final int width, final int height) {
        try {
            decodeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String text = decode(data, width, height);
                    handler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed, text)
                            .sendToTarget();
                }
            });
        } catch (RejectedExecutionException e) {
            // The screen is closing.
        }
    }

    /** The text of the QR code in the frame's luminance plane, or null when none is found. */
    private String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Reset after every attempt, so no state carries into the next frame.
            reader.reset();
        }
    }

    private void handleDecode(String text) {
        // A result that arrives after onPause is ignored.
        if (!scanning) {
            return;
        }
        playBeep();
        int shopId = shopIdOf(text);
        // An id of 0 is answered like any other text.
        if (shopId > 0) {
            Intent intent = new Intent(this, ShopDetailsActivity.class);
            intent.putExtra("shop_id", shopId);
            startActivity(intent);
            // The shop screen replaces this one, so Back from it does not reopen the camera.
            finish();
        } else {
            tvResult.setText(String.format("这不是商家的二维码\n%s", text));
            tvResult.setVisibility(View.VISIBLE);
            // No frame is requested while the answer shows; the loop restarts after 3 seconds.
            handler.postDelayed(resumeScan, RESUME_DELAY_MS);
        }
    }

    /** The shop id in a shop's code, or -1 for any other text. */
    static int shopIdOf(String text) {
        Matcher m = SHOP_CODE.matcher(text.trim());
        if (m.matches()) {
            try {
                // A digit run too long for int fails here and counts as other text.
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private void playBeep() {
        try {
            if (beepPlayer == null) {
                // Created once and then reused from its start; create gives null when the sound
                // cannot be loaded, and the beep is then skipped.
                beepPlayer = MediaPlayer.create(this, R.raw.beep);
            }
            if (beepPlayer != null) {
                beepPlayer.seekTo(0);
                beepPlayer.start();
            }
        } catch (RuntimeException e) {
            // No sound is no reason to stop.
        }
    }
}
