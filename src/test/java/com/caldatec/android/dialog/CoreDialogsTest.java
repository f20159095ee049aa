package com.caldatec.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.caldatec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreDialogsTest {

    @Test
    public void dialogsShowTheirRowsAndMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog alert = new AlertDialog(activity, R.style.loadingDialogStyle, "请输入手机号码");
        alert.show();
        assertEquals("请输入手机号码",
                ((TextView) alert.findViewById(R.id.tv_alert_message)).getText().toString());

        FilterDialog filter = new FilterDialog(activity, R.style.DialogStyleBottom);
        filter.show();
        assertEquals("删除", filter.getTvDeleteComment().getText().toString());
        assertEquals("举报", filter.getTvReportComment().getText().toString());

        // "以后再说" closes the update notice without any listener from the caller.
        UpdateVersionDialog update = new UpdateVersionDialog(activity, R.style.DialogStyleBottom);
        update.show();
        assertTrue(update.isShowing());
        update.getBtnCancel().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
    }
}
