package com.caldatec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.fragment.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void filterPicksReachTheFeedWhichReloads() throws Exception {
        TabFragment.setGender(null);
        TabFragment.setStart(null);
        TabFragment.setEnd(null);
        TabFragment.setConstellationCode(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView screen = (TextView) main.findViewById(R.id.tv_main_screen);
        assertEquals("筛选", screen.getText().toString());

        screen.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseActivity.class.getName(), request.intent.getComponent().getClassName());

        // Closed with Back: the filter and the feed stay as they were.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(TabFragment.getGender());
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Confirmed: the picks become the feed's filter and the shown feed tab reloads.
        Intent picks = new Intent().putExtra("gender", "F").putExtra("start", "23")
                .putExtra("end", "26").putExtra("constellationCode", "D");
        shadowOf(main).receiveResult(request.intent, ChooseActivity.RESULT_CODE_SCREEN, picks);
        assertEquals("F", TabFragment.getGender());
        assertEquals("23", TabFragment.getStart());
        assertEquals("26", TabFragment.getEnd());
        assertEquals("D", TabFragment.getConstellationCode());
        assertEquals("已筛选", screen.getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        AppDriver.awaitRequests(10000);
    }
}
