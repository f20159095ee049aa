/*
 * A chooser dialog starts getting an image from the camera or from the gallery. With no target
 * ImageView it uses system intents. The camera writes into a new timestamped file whose Uri is
 * kept in Constant.imageUri, under request code 1, and the gallery picker uses request code 3, so
 * both results return to the owning activity's onActivityResult. With a target ImageView it hands
 * off to TuCameraBaseComponent or TuMultipleImageEditComponent instead. init also measures the
 * option layout so that callers can read its size.
 */
package com.caldatec.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caldatec.android.R;
import com.caldatec.android.tusdk.TuCameraBaseComponent;
import com.caldatec.android.tusdk.TuMultipleImageEditComponent;
import com.caldatec.android.utils.Constant;
import com.caldatec.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseImageDialog extends Dialog implements android.view.View.OnClickListener {

	private Activity context;
	private Button btnTakePhoto; // 拍照按钮
	private Button btnChoosePhoto; // 选择图片按钮
	private Button btnExit; // 退出按钮
	private ImageView addImageView; // 添加图片后布局
	/**
	 * This value is passed unchanged to TuCameraBaseComponent.showImage and is read only when
	 * addImageView is set.
	 */
	private int type;// 使用哪种裁剪界面的标识
	private String filename;// 图片名字
	/**
	 * Set in init, so this and dialogHeight stay 0 until onCreate has run, that is, until the
	 * dialog is first shown.
	 */
	private int dialogWidth;// dialog的宽
	private int dialogHeight;// dialog的高
	private LinearLayout llSelectImageStyle;// 头像的滑动布局

	public ChooseImageDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ChooseImageDialog(Activity context, int theme, ImageView addImageView, int type) {
		super(context, theme);
		this.context = context;
		this.addImageView = addImageView;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_image_layout);
		init();
	}

	public int getDialogWidth() {
		return dialogWidth;
	}

	public int getDialogHeight() {
		return dialogHeight;
	}

	private void init() {
		btnExit = (Button) findViewById(R.id.btn_exit);
		btnChoosePhoto = (Button) findViewById(R.id.btn_choose_photo);
		btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		llSelectImageStyle = (LinearLayout) findViewById(R.id.ll_select_image_style);
		
		btnExit.setOnClickListener(this);
		btnChoosePhoto.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		
		// Width is measured against an exact spec of 0 and height is left unspecified, so the
		// measured height is the layout's natural content height before it is attached to a
		// window.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		llSelectImageStyle.measure(w, h);
		dialogWidth = llSelectImageStyle.getMeasuredWidth();
		dialogHeight = llSelectImageStyle.getMeasuredHeight();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:// 拍照
			if (addImageView==null) {
				// The pattern gives a 14-digit name to the second, which is then followed by
				// ".jpg".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date(System.currentTimeMillis());
				filename = sdf.format(date);
				File outputImage = new File(FileUtils.getImageStorePath(context), String.format(
						"%s%s", new Object[] { filename, ".jpg" }));
				try {
					// Two shots in the same second share a name, so the old file is deleted and an
					// empty one is created for the camera to write into.
					if (outputImage.exists()) {
						FileUtils.delFile(outputImage.getPath());
					}
					outputImage.createNewFile();
					// The camera is pointed at this Uri through EXTRA_OUTPUT, so the handler for
					// request code 1 has to read the image from the file kept here.
					Constant.imageUri = Uri.fromFile(outputImage);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Constant.imageUri);
					context.startActivityForResult(intent, 1);
					Toast.makeText(context, "调用摄像头", Toast.LENGTH_LONG).show();
					// The dialog is cancelled only when the file was created. If createNewFile
					// throws, the trace is printed and the dialog stays open.
					ChooseImageDialog.this.cancel();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				new TuCameraBaseComponent().showImage(context, addImageView, type);//调用拍照界面
				ChooseImageDialog.this.cancel();
			}
			
			break;

		case R.id.btn_choose_photo:
			if (addImageView==null) {
				Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
				getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				context.startActivityForResult(getAlbum, 3);
				Toast.makeText(context, "调用本地图库", Toast.LENGTH_LONG).show();
			}else {
				new TuMultipleImageEditComponent().showResult(context, addImageView);//调用多图编辑组件
			}
			// Both gallery branches close the dialog, unlike the camera branch, which skips this
			// when file creation fails.
			ChooseImageDialog.this.cancel();
			break;

		case R.id.btn_exit:
			ChooseImageDialog.this.cancel();
			break;
			
		}

	}
}
