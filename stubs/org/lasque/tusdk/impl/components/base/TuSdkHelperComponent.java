package org.lasque.tusdk.impl.components.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * Stand-in for the TuSDK helper that presents a screen. The screen is added as a full-screen
 * fragment over the content of the activity (which must be a support FragmentActivity).
 */
public class TuSdkHelperComponent {

    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    public Activity activity() {
        return activity;
    }

    public void presentModalNavigationActivity(TuFragment fragment) {
        presentModalNavigationActivity(fragment, false);
    }

    /** filpAction (an animation choice) is accepted and has no effect here. */
    public void presentModalNavigationActivity(TuFragment fragment, boolean filpAction) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
