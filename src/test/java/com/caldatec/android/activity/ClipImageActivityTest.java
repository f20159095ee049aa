package com.caldatec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caldatec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** 300 x 200: red on the left 50 columns, green in the middle 200, blue on the right 50. */
    private static byte[] stripedJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 50, 200, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(50, 0, 250, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(250, 0, 300, 200, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** 'r', 'g' or 'b' for the channel that stands out in a pixel, '?' when none does. */
    private static char dominant(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        if (r > g + 80 && r > b + 80) {
            return 'r';
        }
        if (g > r + 80 && g > b + 80) {
            return 'g';
        }
        return b > r + 80 && b > g + 80 ? 'b' : '?';
    }

    /** Opens the crop screen on the striped image, drags the window by dx, confirms. */
    private Bitmap clip(float dx) {
        Intent intent = new Intent(app, ClipImageActivity.class).putExtra("bitmap", stripedJpeg());
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View clip = activity.findViewById(R.id.id_clipImageLayout);
        if (dx != 0) {
            long t = SystemClock.uptimeMillis();
            float x = clip.getWidth() / 2f, y = clip.getHeight() / 2f;
            clip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            clip.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
            clip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        }
        shadowOf(app).clearBroadcastIntents();
        activity.findViewById(R.id.btn_clip).performClick();
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("set_login_image", sent.get(0).getAction());
        byte[] jpeg = sent.get(0).getByteArrayExtra("bitmap");
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void confirmBroadcastsTheSquareUnderTheWindowAsJpeg() {
        // Untouched, the window is the centre square: all green, at the image's own size.
        Bitmap centre = clip(0);
        assertEquals(200, centre.getWidth());
        assertEquals(200, centre.getHeight());
        assertEquals('g', dominant(centre.getPixel(5, 100)));
        assertEquals('g', dominant(centre.getPixel(194, 100)));

        // Dragged far left, the window stops at the image's edge: red comes in on the left.
        Bitmap left = clip(-2000);
        assertEquals(left.getWidth(), left.getHeight());
        assertEquals('r', dominant(left.getPixel(5, 100)));
        assertEquals('g', dominant(left.getPixel(194, 100)));

        // Nothing to crop: the screen closes and sends nothing.
        shadowOf(app).clearBroadcastIntents();
        ClipImageActivity empty = Robolectric.buildActivity(ClipImageActivity.class,
                new Intent(app, ClipImageActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
