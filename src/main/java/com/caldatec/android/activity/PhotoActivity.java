/*
 * Shows one image in a PhotoFragment under a title bar. onCreate hides the window title and lets
 * the volume keys control the music stream, then inflates the layout. initView adds the fragment
 * and wires the back and save buttons. Only then does initData hand the fragment the Uri from the
 * "photo" extra, so the fragment field is always set before it is used.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;

import io.rong.imkit.tools.PhotoFragment;

public class PhotoActivity extends FragmentActivity {
	PhotoFragment mPhotoFragment;
	TitleLayout top_title;

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Volume keys pressed on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.de_ac_photo);
        initView();
        initData();
    }

    /**
     * 初始化。
     */
    private void initView() {
        // The layout's container holds the PhotoFragment, added here in code.
        mPhotoFragment=new PhotoFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, mPhotoFragment).commit();
        top_title = (TitleLayout) findViewById(R.id.photo_fragment_title);
		top_title.setTvLeft("返回");
		top_title.setTvRight("保存");
		top_title.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		top_title.getTvRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The save button only shows a toast.
				Toast.makeText(getApplication(), "保存图片了", Toast.LENGTH_SHORT).show();
			}
		});
    }

    /**
     * 初始化数据，图片URI由intent传入。
     */
    private void initData() {
        Intent intent =  getIntent();
        Uri uri = intent.getParcelableExtra("photo");
        // Without a "photo" extra nothing is loaded and the fragment stays empty.
        if(uri!=null){
            mPhotoFragment.initPhoto(uri,null, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    //uri为当前图片下载后的uri
                }

                @Override
                public void onDownloadError() {
                }
            });
        }
    }
}
