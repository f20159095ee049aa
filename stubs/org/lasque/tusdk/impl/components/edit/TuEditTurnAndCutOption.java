package org.lasque.tusdk.impl.components.edit;

/**
 * Stand-in for the TuSDK rotate-and-crop editor options. Only autoRemoveTemp acts (the editor
 * deletes its input temp file once read); album saving, compression and filters have no renderer
 * to act on.
 */
public class TuEditTurnAndCutOption {

    private boolean autoRemoveTemp;

    public void setSaveToAlbum(boolean saveToAlbum) {
    }

    public void setOutputCompress(int percent) {
    }

    public void setEnableFilters(boolean enable) {
    }

    public void setEnableFiltersHistory(boolean enable) {
    }

    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
        this.autoRemoveTemp = autoRemoveTemp;
    }

    public TuEditTurnAndCutFragment fragment() {
        TuEditTurnAndCutFragment fragment = new TuEditTurnAndCutFragment();
        fragment.autoRemoveTemp = autoRemoveTemp;
        return fragment;
    }
}
