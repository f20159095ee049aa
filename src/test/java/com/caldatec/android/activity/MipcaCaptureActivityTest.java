package com.caldatec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.camera.CameraFrameSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MipcaCaptureActivityTest {

    private static final int SIZE = 240;

    /** A luminance frame with the QR code of text on it. */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] frame = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                frame[y * SIZE + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** Runs the main looper until the condition holds; decoding runs on its own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void shopCodeOpensTheShopAndOtherCodesAreAnsweredOnScreen() throws Exception {
        MipcaCaptureActivity activity = Robolectric.buildActivity(MipcaCaptureActivity.class).setup().get();
        final CameraFrameSource camera = CameraFrameSource.get();
        final TextView answer = (TextView) activity.findViewById(R.id.tv_capture_result);

        // A frame with no code in it: the next frame is asked for.
        byte[] blank = new byte[SIZE * SIZE];
        Arrays.fill(blank, (byte) 255);
        assertTrue(camera.feedFrame(blank, SIZE, SIZE));
        final byte[] other = qrFrame("http://www.example.org/weixin/shop/7/");
        await(() -> camera.feedFrame(other, SIZE, SIZE));

        // Not a shop's code: answered on screen, nothing opens, and scanning waits a moment.
        await(() -> answer.getVisibility() == View.VISIBLE);
        assertTrue(answer.getText().toString().contains("http://www.example.org/weixin/shop/7/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(camera.feedFrame(other, SIZE, SIZE));

        // Then a shop's code, the address its page is shared under, opens that shop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MipcaCaptureActivity.RESUME_DELAY_MS));
        assertTrue(camera.feedFrame(qrFrame("http://www.shop.example/weixin/shop/42/"), SIZE, SIZE));
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42, next.getIntExtra("shop_id", 0));
    }
}
