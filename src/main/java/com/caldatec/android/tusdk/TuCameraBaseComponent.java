/*
 * Opens a camera screen with a fixed skin-filter group and passes each capture into the
 * rotate-and-crop editor. showImage records the activity, target ImageView and type, then calls
 * showSimple, which builds the camera option, swaps in TuCameraBaseFragment as the controller and
 * registers this object as delegate. When a photo is captured, onTuCameraFragmentCaptured closes
 * the camera and starts a new TuImageEditComponent with the three stored values, so they must be
 * set before any capture arrives.
 */
package com.caldatec.android.tusdk;

import android.app.Activity;
import android.widget.ImageView;

import com.caldatec.android.R;

import java.util.Arrays;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;

/**
 * 示例组件 - 拍照（选择期望的滤镜）
 * 组件：
 * 相机   TuCameraFragment
 * <p/>
 * 需要自定义的控制器：
 * 相机控制器  		TuCameraBaseFragment
 * 组件调用方法：
 * showSimple
 */
public class TuCameraBaseComponent implements TuCameraFragment.TuCameraFragmentDelegate {
	private TuSdkHelperComponent componentHelper;
	private Activity mActivity;
	private ImageView mImageView;
	private int type;

	/**
	 * 显示为页面
	 * 
	 * @param activity
	 *            Activity
	 * @param imageView
	 *            ImageView 图片显示对象
	 * @param userType
	 *            int int类型值表示传入正在使用的个人头像还是照片墙的button
	 */
	public void showImage(Activity activity, ImageView imageView, int userType) {
		mActivity = activity;
		mImageView = imageView;
		// The fields are assigned even when showSimple returns early for a null activity or a
		// device without a camera; type is set after the call but is read only in the capture
		// callback.
		showSimple(activity);
		type = userType;
	}

	/**
	 * 相机
	 * 演示如何替换项目中已经存在的组件控制器
	 * 
	 * @param activity
	 *            Activity
	 */
	public void showSimple(Activity activity) {
		if (activity == null) return;

		// 如果不支持相机
		if (CameraHelper.showAlertIfNotSupportCamera(activity)) return;

		// 配置选项
		TuCameraOption option = new TuCameraOption();
		// 将当前控制器替换成自定义控制器
		option.setComponentClazz(TuCameraBaseFragment.class);
		// 要求传入自定义控制器的Layout资源Id
		option.setRootViewLayoutId(TuCameraBaseFragment.getLayoutId());

		// 保存到临时文件
		option.setSaveToTemp(true);

		// 显示滤镜视图
		option.setEnableFilters(true);
		// 滤镜视图宽度
		option.setGroupFilterCellWidthDP(60);
		// 滤镜高度
		option.setFilterBarHeightDP(60);
		// 滤镜选择视图的 Cell Layout
		option.setFilterTableCellLayoutId(R.layout.tusdk_camera_base_filter_item_cell);
		// Seven filter codes make up the group shown in the filter bar.
		String[] filters = new String[]{"SkinNature", "SkinPink", "SkinJelly", "SkinNoir", "SkinRuddy", "SkinPowder", "SkinSugar"};
		option.setFilterGroup(Arrays.asList(filters));
		// 自动选择默认滤镜
		option.setAutoSelectGroupDefaultFilter(true);

		// 相机比例
		option.setRatioType(1);

		// 是否输出数据
		option.setOutputImageData(false);

		// 长按拍照
		option.setEnableLongTouchCapture(true);

		TuCameraFragment fragment = option.fragment();
		// Registering this object routes captures and errors to the callbacks below.
		fragment.setDelegate(this);

		this.componentHelper = new TuSdkHelperComponent(activity);
		this.componentHelper.presentModalNavigationActivity(fragment, true);
	}

	@Override
	public void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result) {
		// Close the loading hub and the camera screen before the editor is presented from the
		// stored activity.
		fragment.hubDismissRightNow();
		fragment.dismissActivityWithAnim();
		TuImageEditComponent editComponent = new TuImageEditComponent();
		editComponent.edit(mActivity, result, mImageView, type);
	}

	@Override
	public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result) {
		// Returns false for every capture; all follow-up work is done in
		// onTuCameraFragmentCaptured.
		return false;
	}

	/**
	 * Errors are ignored: nothing is dismissed and no editor starts.
	 */
	@Override
	public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
	}
}
