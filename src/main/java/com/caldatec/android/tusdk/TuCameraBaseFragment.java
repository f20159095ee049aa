/*
 * Subclasses the TuSDK camera fragment and supplies this app's own layout through getLayoutId.
 */
package com.caldatec.android.tusdk;

import com.caldatec.android.R;

import org.lasque.tusdk.impl.components.camera.TuCameraFragment;

/**
 * The app's camera screen, put in place of the TuSDK default one by TuCameraBaseComponent.
 */
public class TuCameraBaseFragment extends TuCameraFragment {

    /**
     * 自定义相机控制器的布局
     */
    public static int getLayoutId() {
        return R.layout.tusdk_camera_base_fragment;
    }
}
