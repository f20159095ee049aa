/*
 * Drives KeyboardLinearLayout by calling layout with different heights, and records the state
 * codes its listener receives.
 */
package com.caldatec.android.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLinearLayoutTest {

    @Test
    public void reportsShownThenHiddenFromHeightChanges() {
        KeyboardLinearLayout layout = new KeyboardLinearLayout(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<Integer>();
        layout.setOnKeyBoardChangeListener(new KeyboardLinearLayout.OnKeyBoardChangeListener() {
            public void onKeyBoardStateChange(int state) {
                states.add(state);
            }
        });
        layout.layout(0, 0, 480, 800);  // first size: init
        layout.layout(0, 0, 480, 900);  // grows with no keyboard shown: nothing to report
        layout.layout(0, 0, 480, 500);  // keyboard opens
        layout.layout(0, 0, 480, 450);  // still open
        layout.layout(0, 0, 480, 900);  // keyboard closes
        // Only the first size, the shrink from 900 to 500 and the return to 900 report; growing
        // before any shrink and shrinking further stay silent.
        assertEquals(Arrays.asList(-3, -1, -2), states);
    }
}
