/*
 * Shows the rotate-and-crop editor for a captured image file, then routes the edited picture by
 * type. edit stores the result, activity, target ImageView and type before calling showSimple,
 * which feeds result.imageFile to the editor and registers this object as delegate. On type 1 the
 * image is saved under my_photo_temp and uploaded after a two-second delay, and the success
 * listener then shows the compressed bitmap; on type 0 it becomes the avatar at once and is
 * broadcast as JPEG bytes. The bmp field is shared between the edit callback and that listener.
 */
package com.caldatec.android.tusdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.caldatec.android.entity.UploadSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.FileUtils;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;

/**
 * 示例组件 - 编辑（旋转并剪切处理后的图片）
 * 组件：
 * 编辑   TuEditTurnAndCutFragment
 */
public class TuImageEditComponent implements TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate {
	private String TAG = this.getClass().getSimpleName();
	private TuSdkResult result;
	private TuSdkHelperComponent componentHelper;
	private ImageView mImageView;
	private int type;
	private Activity activity;
	private Bitmap bmp;
	/**
	 * Each instance owns a pool of five threads; only the delayed-upload tasks use it.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Created with the looper of the thread that constructs this object; uploads are posted to
	 * that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 显示为页面
	 * 
	 * @param activity
	 *            Activity
	 * @param result
	 *            TuSdkResult 图片结果对象
	 * @param imageView
	 *            ImageView 进行设值的imageview
	 * @param userType
	 *            int 区分上传头像还是上传照片墙
	 */
	public void edit(Activity activity, TuSdkResult result, ImageView imageView, int userType) {
		this.result = result;
		mImageView = imageView;
		this.activity = activity;
		type = userType;
		// Called last because showSimple reads this.result and the edit callback reads the other
		// fields.
		showSimple(activity);
	}

	/**
	 * 编辑（旋转并剪切处理后的图片）
	 * 
	 * @param activity
	 *            Activity
	 */
	public void showSimple(Activity activity) {
		// Only the activity is checked here; this.result must already be set by edit, or reading
		// result.imageFile throws NullPointerException.
		if (activity == null) return;

		// 配置选项
		TuEditTurnAndCutOption option = new TuEditTurnAndCutOption();
		// true:保存到系统相册
		option.setSaveToAlbum(false);
		// JPEG压缩百分比
		option.setOutputCompress(90);
		// 显示滤镜视图
		option.setEnableFilters(true);
		// 显示历史滤镜
		option.setEnableFiltersHistory(true);
		// 是否在裁剪编辑中自动移除照片临时文件
		option.setAutoRemoveTemp(true);

		// 创建控制器

		TuEditTurnAndCutFragment fragment = option.fragment();

		// 输入临时文件
		fragment.setTempFilePath(this.result.imageFile);

		fragment.setDelegate(this);

		this.componentHelper = new TuSdkHelperComponent(activity);
		this.componentHelper.presentModalNavigationActivity(fragment);
	}

	@Override
	public void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
		// When the editor shows its own result preview it is left open; otherwise its hub and
		// screen close right away.
		if (!fragment.isShowResultPreview()) {
			fragment.hubDismissRightNow();
			fragment.dismissActivityWithAnim();
		}
		// Type 1 takes the photo-wall upload path and type 0 sets the avatar; any other value does
		// nothing beyond the dismissal above.
		if (type == 1) {
			// The compressed bitmap is kept in bmp for the success listener, while the full-size
			// image goes to the file that the upload reads.
			bmp = ImageUtil.compressSize(result.image);
			FileUtils.saveBitmap(this.activity, result.image, "my_photo_temp");
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					// The pool thread sleeps; only the request runs on the handler's thread.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupted sleep is only printed; the upload is still posted.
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
		} else if (type == 0) {
			bmp = ImageUtil.compressSize(result.image);
			FileUtils.saveBitmap(this.activity, result.image, "my_avatar_image");
			mImageView.setImageBitmap(bmp);
			Intent intent = new Intent();
			intent.setAction("set_login_image");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The broadcast carries bmp, not the full image, JPEG-encoded at quality 50 in the
			// bitmap extra.
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			intent.putExtra("bitmap", baos.toByteArray());
			activity.sendBroadcast(intent);
		}
	}

	@Override
	public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
		return false;
	}

	@Override
	public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
	}

	private Response.Listener<UploadSerializer> createUploadSuccessListener() {
		return new Response.Listener<UploadSerializer>() {
			@Override
			public void onResponse(UploadSerializer response) {
				// The toast, preview update and refresh broadcast happen only when the id's string
				// form is not blank by StringUtils.isBlank.
				if (!StringUtils.isBlank(String.valueOf(response.getId()))) {
					Toast.makeText(activity, "上传成功!", Toast.LENGTH_SHORT).show();
					mImageView.setImageBitmap(bmp);
					Intent intent = new Intent();
					intent.setAction("refresh_myDetail");
					activity.sendBroadcast(intent);
				}
			}
		};
	}
}
