/*
 * Checks ShopDetailTypeAdapter under Robolectric: with no sub list it has no rows, and with one it
 * shows the row chosen by the main index and marks only the selected position.
 */
package com.caldatec.android.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldatec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTypeAdapterTest {

    @Test
    public void showsRowOfMainIndexAndNothingWithoutSubList() {
        Context context = RuntimeEnvironment.getApplication();
        // A null sub list gives a count of zero, so getView is never reached for it.
        assertEquals(0, new ShopDetailTypeAdapter(context, null, 0).getCount());

        String[][] sub = {{"全部"}, {"火锅", "烧烤", "西餐"}};
        // Main index 1 picks the three-entry inner array, so getCount is 3. Selecting position 2
        // makes that row's line visible, while row 0 keeps its line INVISIBLE, which still takes
        // its space.
        ShopDetailTypeAdapter adapter = new ShopDetailTypeAdapter(context, sub, 1);
        adapter.setSelectedPosition(2);
        assertEquals(3, adapter.getCount());
        FrameLayout parent = new FrameLayout(context);
        View row = adapter.getView(2, null, parent);
        assertEquals("西餐", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_shop_detail_type_line).getVisibility());
        View other = adapter.getView(0, null, parent);
        assertEquals(View.INVISIBLE, other.findViewById(R.id.iv_shop_detail_type_line).getVisibility());
    }
}
