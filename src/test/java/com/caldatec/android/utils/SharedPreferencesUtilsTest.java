/*
 * Stores an object, texts, an integer list and an integer through SharedPreferencesUtils and reads
 * them back. The type of the default passed to getParam decides which kind of value is read, and
 * that default is what comes back when the key is missing or holds another type.
 */
package com.caldatec.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.caldatec.android.entity.BusinessJoinInfoSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void objectsRoundTripBesideTextsAndMissingKeysGiveTheDefault() {
        // MyBusinessJoinActivity reads its form back with a null default.
        BusinessJoinInfoSerializer shopInfo = new BusinessJoinInfoSerializer();
        shopInfo.setShopPhone("13812345678");
        SharedPreferencesUtils.setParam(context, "shopInfo", shopInfo);
        // A null default reads the stored object back, and the caller makes the cast to
        // BusinessJoinInfoSerializer.
        BusinessJoinInfoSerializer read = (BusinessJoinInfoSerializer) SharedPreferencesUtils.getParam(context, "shopInfo", null);
        assertEquals("13812345678", read.getShopPhone());

        // A username key holds the cached "nickname-avatar" text and the user's hidden crowds.
        SharedPreferencesUtils.setParam(context, "u1", "小明-http://img/a.jpg");
        // The hidden-crowd list is saved under the same key u1 without overwriting the text
        // already saved there.
        SharedPreferencesUtils.setHideCrowd(context, "u1", new ArrayList<>(Arrays.asList(3, 5)));
        // The default is the literal text String, which only makes getParam read a text value.
        assertEquals("小明-http://img/a.jpg", SharedPreferencesUtils.getParam(context, "u1", "String"));
        assertEquals(Arrays.asList(3, 5), SharedPreferencesUtils.getHideCrowd(context, "u1", new ArrayList<Integer>()));

        List<Integer> none = new ArrayList<>();
        // A missing key gives back exactly the default passed in: empty text, 0, the same empty
        // list, or null.
        assertEquals("", SharedPreferencesUtils.getParam(context, "missing", ""));
        assertEquals(0, SharedPreferencesUtils.getParam(context, "missing", 0));
        assertEquals(none, SharedPreferencesUtils.getHideCrowd(context, "missing", none));
        assertNull(SharedPreferencesUtils.getParam(context, "missing", null));

        // A value of another type than the default gives the default, not a ClassCastException.
        SharedPreferencesUtils.setParam(context, "checkUserCount", 2);
        // The value was stored as an integer, so an integer default reads back 2.
        assertEquals(2, SharedPreferencesUtils.getParam(context, "checkUserCount", 0));
        assertEquals("", SharedPreferencesUtils.getParam(context, "checkUserCount", ""));
    }
}
