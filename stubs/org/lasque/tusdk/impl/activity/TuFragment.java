package org.lasque.tusdk.impl.activity;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the TuSDK screen base class. A TuSDK screen is shown as a full-screen fragment over
 * the calling activity's content (see TuSdkHelperComponent); closing it removes the fragment.
 */
public class TuFragment extends Fragment {

    /** The stand-in shows no progress hub, so there is none to hide. */
    public void hubDismissRightNow() {
    }

    public void dismissActivityWithAnim() {
        if (isAdded()) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
