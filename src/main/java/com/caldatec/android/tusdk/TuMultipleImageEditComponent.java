/*
 * Lets the user pick a photo from the album, opens the multi-function editor on it, and uploads
 * the edited image. showResult calls showSimple, which creates the helper and opens the album; the
 * album's finish callback hands off to openEditMultiple. That method builds the editor delegate,
 * chooses where to launch the editor from, and feeds it the album result. When editing finishes,
 * the image is shown, saved under my_photo_temp and uploaded after a two-second delay, with
 * createUploadSuccessListener reporting success.
 */
package com.caldatec.android.tusdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.caldatec.android.entity.UploadSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.FileUtils;
import com.caldatec.android.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;

/**
 * 示例组件 - 多功能编辑 编辑（编辑基类 多功能编辑类 (滤镜 裁剪 贴纸 边框 调节 美容 )图）
 * 组件：
 * 编辑   TuEditMultipleFragment
 * <p/>
 * 组件调用方法：
 * showSimple
 */
public class TuMultipleImageEditComponent {
	private TuSdkHelperComponent componentHelper;
	private ImageView mImageView;
	private Activity activity;
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Handler mHandler = new Handler();

	/**
	 * 显示为页面
	 * 
	 * @param activity
	 *            Activity
	 */
	public void showResult(Activity activity, ImageView imageView) {
		showSimple(activity);
		// These fields are set after showSimple returns but are read only in the later editor and
		// upload callbacks; they are assigned even when showSimple returns early for a null
		// activity.
		mImageView = imageView;
		this.activity = activity;
	}

	/**
	 * 快速集成 多功能编辑 编辑
	 * 
	 * @param activity
	 *            Activity
	 */
	public void showSimple(Activity activity) {
		if (activity == null) return;

		// Kept for openEditMultiple, which launches the editor from this helper's activity when
		// the album leaves no last fragment.
		componentHelper = new TuSdkHelperComponent(activity);

		// 选取照片
		TuSdk.albumCommponent(activity, new TuSdkComponent.TuSdkComponentDelegate() {
			@Override
			public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
				openEditMultiple(result, error, lastFragment);
			}
		}).showComponent();
	}

	/**
	 * 打开多功能编辑 编辑
	 */
	private void openEditMultiple(TuSdkResult result, Error error, TuFragment lastFragment) {
		// A null result or any error from the album stops here, so no editor opens.
		if (result == null || error != null) return;

		TuSdkComponent.TuSdkComponentDelegate delegate =
			new TuSdkComponent.TuSdkComponentDelegate() {
				@Override
				public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
					// This result is the editor's output, shadowing the album result; the full
					// image, not a compressed copy, is shown at once, before any upload.
					mImageView.setImageBitmap(result.image);
					FileUtils.saveBitmap(activity, result.image, "my_photo_temp");
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							// The pool thread sleeps; only the request runs on the handler's thread.
							// The upload reads the file saved above under the same name.
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									NetService.getInstance("ADD_IMAGE", new VolleyErrorListener(activity)).postAddPhoto(activity, FileUtils.getSharedPicFile(activity, "my_photo_temp"), createUploadSuccessListener());
								}
							});
						}
					});
				}
			};

		// 选项
		TuEditMultipleComponent component;

		// 当前页面激活
		if (lastFragment == null) {
			// With no last fragment the editor starts from the helper's activity; otherwise it is
			// launched from the album's last fragment.
			component = TuSdk.editMultipleCommponent(this.componentHelper.activity(), delegate);
		}
		// 子控制器出栈
		else {
			component = TuSdk.editMultipleCommponent(lastFragment, delegate);
		}

		// 不保存到系统相册
		component.componentOption().editMultipleOption().setSaveToAlbum(false);

		// Image, database info and temp file all come from the album result.
		component.setImage(result.image) // 输入图片
			.setImageSqlInfo(result.imageSqlInfo) // 输入数据库对象
			.setTempFilePath(result.imageFile) // 输入临时文件
			.setAutoDismissWhenCompleted(true) // 处理完成是否自动关闭组件
			.showComponent();
	}

	private Response.Listener<UploadSerializer> createUploadSuccessListener() {
		return new Response.Listener<UploadSerializer>() {
			@Override
			public void onResponse(UploadSerializer response) {
				// Unlike the single-image editor, success only toasts and broadcasts
				// refresh_myDetail, since the image view was already set before the upload.
				if (!StringUtils.isBlank(String.valueOf(response.getId()))) {
					Toast.makeText(activity, "上传成功!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("refresh_myDetail");
					activity.sendBroadcast(intent);
				}
			}
		};
	}
}
