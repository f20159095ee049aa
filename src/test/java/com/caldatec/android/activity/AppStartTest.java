/*
 * Covers three start-up cases through AppDriver: no saved login reaching the entry screen, a saved
 * login the server accepts, and one the server refuses. The screens' texts are printed for
 * inspection.
 */
package com.caldatec.android.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.Store;

import com.caldatec.android.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and prints what the first screen after the splash shows. With
 * -Dcaldatec.api=http://127.0.0.1:PORT it talks to a replacement server already running there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLeadsSomeoneNotLoggedInToTheEntryScreen() throws Exception {
        AppDriver app = new AppDriver();
        Activity shown = app.launch();
        System.out.println("[app] " + shown.getClass().getSimpleName() + ": " + AppDriver.texts(shown));
        assertTrue(shown instanceof InitActivity);
    }

    @Test
    public void aSavedLoginLogsInAgainAndOpensTheMainScreen() throws Exception {
        AppDriver app = new AppDriver();
        Activity shown = app.launchLoggedIn(app.account("13800000101", "abc123", "小明", "M"));
        // Gives the main screen's first network answers time to arrive before its texts are
        // printed; nothing is asserted about them.
        app.settle(1500);
        System.out.println("[app] " + shown.getClass().getSimpleName() + ": " + AppDriver.texts(shown));
    }

    @Test
    public void aSavedLoginTheServerRefusesLeadsToTheEntryScreen() throws Exception {
        AppDriver app = new AppDriver();
        Store.User user = app.account("13800000102", "abc123", "小刚", "M");
        app.saveLogin(user);
        // The user object is the one the server stores, so this changes the server's password
        // while the preferences still hold abc123.
        user.password = "changed1";
        assertTrue(app.launch() instanceof InitActivity);
    }
}
