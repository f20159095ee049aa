/*
 * Decodes the incoming bytes into ClipImageLayout and turns the chosen square back into bytes, so
 * the result travels by broadcast instead of as an activity result.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldatec.android.R;
import com.caldatec.android.view.ClipImageLayout;
import com.caldatec.android.view.TitleLayout;

import java.io.ByteArrayOutputStream;

/**
 * 头像裁剪。Shows the avatar handed over as JPEG bytes in extra "bitmap" and, on confirm, sends
 * the square under the crop window back as broadcast "set_login_image" with the JPEG bytes in
 * extra "bitmap", which RegisterInfoActivity waits for.
 */
public class ClipImageActivity extends BaseActivity {

    /** Longest side of the avatar that is sent back, in pixels. */
    private static final int MAX_SIDE = 480;

    /**
     * Set only after a bitmap decodes; the clip button is wired after that, so its handler never
     * sees it null.
     */
    private ClipImageLayout clipImageLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_image_layout);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter("裁剪头像");

        byte[] bytes = getIntent().getByteArrayExtra("bitmap");
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Covers both a missing extra and bytes that do not decode.
        if (bitmap == null) {
            // Nothing to crop.
            finish();
            return;
        }
        clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipImageLayout.setImageBitmap(bitmap);

        Button btnClip = (Button) findViewById(R.id.btn_clip);
        btnClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap clipped = clipImageLayout.clip();
                // A null crop leaves the screen open, so the user can try again.
                if (clipped == null) {
                    return;
                }
                // The crop is square, so width alone decides: 720x720 becomes 480x480, while
                // 300x300 is sent as it is.
                if (clipped.getWidth() > MAX_SIDE) {
                    clipped = Bitmap.createScaledBitmap(clipped, MAX_SIDE, MAX_SIDE, true);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 90, the same form in which the screen received the
                // avatar.
                clipped.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                Intent intent = new Intent("set_login_image");
                // Limits delivery to receivers in this app.
                intent.setPackage(getPackageName());
                intent.putExtra("bitmap", baos.toByteArray());
                sendBroadcast(intent);
                // Closes once the broadcast is sent.
                finish();
            }
        });
    }
}
