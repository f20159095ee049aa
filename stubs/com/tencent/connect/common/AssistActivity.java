package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Tencent Open SDK's in-app screen that hands a share to the QQ client and brings
 * its answer back to the sharing screen's onActivityResult; here it is the QQ client too, on a
 * device where QQ takes every share: it answers RESULT_OK with the share's parameters at once.
 * Declared in the app's manifest, as the SDK requires.
 */
public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
