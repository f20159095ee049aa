package org.lasque.tusdk.impl.components.camera;

import java.util.List;

/**
 * Stand-in for the TuSDK camera options. fragment() makes the screen of the component class (a
 * TuCameraFragment subclass with a public no-argument constructor) and applies saveToTemp; the
 * filter, ratio, layout and capture-gesture options have no camera or renderer to act on.
 */
public class TuCameraOption {

    private Class<?> componentClazz = TuCameraFragment.class;
    private boolean saveToTemp;

    public void setComponentClazz(Class<?> clazz) {
        componentClazz = clazz;
    }

    public void setRootViewLayoutId(int layoutId) {
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public void setEnableFilters(boolean enable) {
    }

    public void setGroupFilterCellWidthDP(int dp) {
    }

    public void setFilterBarHeightDP(int dp) {
    }

    public void setFilterTableCellLayoutId(int layoutId) {
    }

    public void setFilterGroup(List<String> filters) {
    }

    public void setAutoSelectGroupDefaultFilter(boolean auto) {
    }

    public void setRatioType(int ratioType) {
    }

    public void setOutputImageData(boolean output) {
    }

    public void setEnableLongTouchCapture(boolean enable) {
    }

    public TuCameraFragment fragment() {
        TuCameraFragment fragment;
        try {
            fragment = (TuCameraFragment) componentClazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("camera component class " + componentClazz, e);
        }
        fragment.saveToTemp = saveToTemp;
        return fragment;
    }
}
