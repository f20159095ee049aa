/*
 * Exercises the profile screen under Robolectric: each test creates a user in the server's Store,
 * may put gallery photos straight into the store, logs in and opens the profile from the Me tab.
 * Photos are solid-colour PNGs written to the app cache, then handed to the camera helper or
 * returned as an activity result. Editors open from the profile rows and are driven by typing,
 * Enter key events or synthetic drags on a wheel; AppDriver.returnResult hands their results back.
 * The assertions check both what the screen shows and the Store user, and the one test that swaps
 * the API base for a failing address always restores it.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.Store;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.activity.FullscreenActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.PhotoActivity;
import com.caldatec.android.utils.ConstellationUtil;
import com.caldatec.android.view.WheelView.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile (issue 12): seeing it, adding, deleting and choosing photos, editing its fields. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own driver; main is
     * set by openProfile and is used to return to the Me tab.
     */
    private final AppDriver app;
    private MainActivity main;

    public ProfileJobsTest() throws Exception {
        app = new AppDriver();
    }

    /** From the start: log in, "Me" tab, my profile, loaded. */
    private Activity openProfile(Store.User user) {
        main = app.launchLoggedIn(user);
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        AppDriver.click(main, R.id.user_info);
        Activity detail = app.next(5000);
        // The profile counts as loaded once the nickname from the server is shown.
        app.waitFor("my profile", 5000, () -> user.nickname.equals(text(detail, R.id.tv_my_nickname_value)));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Photos in my gallery on the server, as earlier uploads would have left them. */
    private static int[] photos(Store store, Store.User user, int count) throws Exception {
        // One green image serves for every photo; each gets a fresh id and its own media entry and
        // is appended to the gallery, so gallery order follows ids order.
        byte[] image = Files.readAllBytes(picture("photo.png", Color.GREEN).toPath());
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = store.nextId();
            store.photos.put(ids[i], store.putMedia(image));
            user.gallery.add(ids[i]);
        }
        return ids;
    }

    private static boolean isAdd(Activity detail, int slotId) {
        ImageView slot = (ImageView) detail.findViewById(slotId);
        // A slot is an add slot only when it is visible and its drawable came from the add icon
        // resource.
        return slot.getVisibility() == View.VISIBLE
                && shadowOf(slot.getDrawable()).getCreatedFromResId() == R.drawable.item_icon_add;
    }

    @Test
    public void seeMyProfileAndAPhotoLarge() throws Exception {
        Store store = app.server().store;
        Store.User me = app.account("13800001201", "abc123", "小雨", "F");
        me.birthday = "1990-03-07";
        me.brief = "爱笑的女孩";
        me.tags.addAll(Arrays.asList("吃货", "模特"));
        me.enjoy.addAll(Arrays.asList("唱歌", "旅行"));
        // Nine photos against eight slots, so the eighth slot is a photo and the full view counts
        // all nine.
        photos(store, me, 9);
        Activity detail = openProfile(me);
        List<String> shown = AppDriver.texts(detail);
        System.out.println("[app] MyDetailActivity: " + shown);
        // The age is computed with the app's own utility, so the expected text holds on any run
        // date.
        assertTrue(shown.containsAll(Arrays.asList("小雨", "ID：" + me.username, "吃货", "爱笑的女孩",
                "唱歌,旅行", "双鱼座", String.valueOf(ConstellationUtil.getAge(1990, 3, 7)))));
        // Eight slots, all photos: no "+" is left.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_my_pic_list2).getVisibility());
        assertFalse(isAdd(detail, R.id.iv_my_detail_pic8));

        AppDriver.click(detail, R.id.iv_my_detail_pic3);
        Activity large = app.next(3000);
        assertTrue(large instanceof FullscreenActivity);
        // The third slot opens the full view at picture 3 of 9.
        assertTrue(AppDriver.texts(large).contains("3/9"));

        // A picture of a chat message, large, as the chat screen opens it.
        Intent photo = new Intent(main, PhotoActivity.class).putExtra("photo",
                Uri.parse(System.getProperty("caldatec.api") + "/media/" + store.photos.get(me.gallery.get(0))));
        Activity viewer = app.open(photo);
        app.waitFor("the picture", 5000, () -> find(viewer.findViewById(R.id.container)) != null);
    }

    private static ImageView find(View view) {
        // Depth-first search returning the first ImageView that has a drawable, or null when there
        // is none, meaning the picture has not loaded yet.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File picture(String name, int color) throws Exception {
        // A 64 × 64 PNG filled with one colour in the app cache; a later call with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits as AppDriver.waitFor does, and fails if the main thread is held up for nearly the two seconds the upload waits. */
    private static void waitResponsive(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            long start = System.currentTimeMillis();
            // idle() runs only what is already due; a single pass taking 1900 ms or more fails,
            // meaning the work ran on the main thread instead of in the background.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the main thread was held up", System.currentTimeMillis() - start < 1900);
            // The overall limit is 10 s of real time.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void addAPhotoFromTheCameraAndTheAlbum() throws Exception {
        Store.User me = app.account("13800001202", "abc123", "阿杰", "M");
        Activity detail = openProfile(me);
        assertTrue(isAdd(detail, R.id.iv_my_detail_pic1));

        // Camera: the device's camera sees this picture.
        CameraHelper.setPictureSource(picture("camera.png", Color.RED));
        AppDriver.click(detail, R.id.iv_my_detail_pic1);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.btn_take_photo).performClick();
        app.settle(200);
        // After the take-photo button, the shutter is the view with that text inside the profile's
        // window.
        AppDriver.clickText(detail.getWindow().getDecorView(), "拍照");
        // The photo has landed when the next slot turns into the add slot; the server gallery then
        // holds one photo.
        waitResponsive("the camera photo", () -> isAdd(detail, R.id.iv_my_detail_pic2));
        assertEquals(1, me.gallery.size());

        // Album: the device's gallery answers with a picture.
        AppDriver.click(detail, R.id.iv_my_detail_pic2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_photo).performClick();
        Intent pick = app.nextIntent(2000);
        // The profile asks for an album photo with ACTION_GET_CONTENT, not with ACTION_PICK.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("album.png", Color.BLUE))));
        waitResponsive("the album photo", () -> isAdd(detail, R.id.iv_my_detail_pic3));
        assertEquals("上传成功!", AppDriver.toast());
        assertEquals(2, me.gallery.size());
    }

    @Test
    public void deleteAPhotoThenMakeAnotherMyAvatar() throws Exception {
        Store store = app.server().store;
        Store.User me = app.account("13800001203", "abc123", "小白", "F");
        int[] ids = photos(store, me, 2);
        Activity detail = openProfile(me);
        // The photos have come in before a finger touches them.
        app.waitFor("the photos", 5000, () -> shadowOf(((ImageView) detail.findViewById(R.id.iv_my_detail_pic2))
                .getDrawable()).getCreatedFromResId() != R.drawable.pay_place_default);

        // A long press on the "+" offers nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.iv_my_detail_pic3).performLongClick();
        // The same dialog is still the latest, so a long press on the add slot opened nothing.
        assertSame(before, ShadowDialog.getLatestDialog());

        detail.findViewById(R.id.iv_my_detail_pic1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_avatar_delete).performClick();
        // Deleting the first photo moves the second one up, so slot 2 becomes the add slot.
        app.waitFor("the photo deleted", 5000, () -> isAdd(detail, R.id.iv_my_detail_pic2));
        assertEquals("删照照片成功!", AppDriver.toast());
        // Only the second id remains in the user's gallery.
        assertEquals(Arrays.asList(ids[1]), me.gallery);

        detail.findViewById(R.id.iv_my_detail_pic1).performLongClick();
        // Slot 1 now holds the second photo, so it becomes the avatar and the avatar is set to its
        // media name.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_avatar).performClick();
        app.waitFor("the avatar", 5000, () -> "修改头像成功!".equals(AppDriver.toast()));
        assertEquals(store.photos.get(ids[1]), me.avatar);
    }

    /** Slow drag of a wheel by rows (positive: to earlier items), then it settles. */
    private static void turn(WheelView wheel, int rows) {
        // A seventh of the measured height per row: with a height of 700, rows = −2 gives −200,
        // dragged upward in four 50 px steps 200 ms apart.
        int distance = rows * wheel.getMeasuredHeight() / 7;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i * 200, MotionEvent.ACTION_MOVE, 50, 300 + distance * i / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 300 + distance, 0));
        // Two seconds of looper time let the wheel finish scrolling and settle on an item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the editor of a profile row, lets it run, and hands its result back. */
    private Activity edit(Activity detail, int row) {
        AppDriver.click(detail, row);
        // Returns the editor screen the row started.
        return app.next(3000);
    }

    private void save(Activity editor, Activity detail, int shownId, String expected) {
        AppDriver.click(editor, R.id.tv_right);
        // Saving must finish the editor before its result is handed back, and the profile is then
        // waited on until it shows the new value.
        assertTrue(editor.isFinishing());
        AppDriver.returnResult(detail, editor);
        app.waitFor(expected, 5000, () -> expected.equals(text(detail, shownId)));
    }

    @Test
    public void changeNicknameBriefBirthdayTagsAndInterests() throws Exception {
        Store.User me = app.account("13800001204", "abc123", "老王", "M");
        me.birthday = "1990-03-07";
        Activity detail = openProfile(me);

        Activity nickname = edit(detail, R.id.rl_my_nickname);
        AppDriver.type(nickname, R.id.et_change_nickname, "王先生");
        save(nickname, detail, R.id.tv_my_nickname_value, "王先生");

        Activity birthday = edit(detail, R.id.rl_my_age);
        // One row toward earlier items turns 1990 into 1989, which the store then shows.
        turn((WheelView) birthday.findViewById(R.id.wv_show_year), 1);
        save(birthday, detail, R.id.tv_my_age_value, String.valueOf(ConstellationUtil.getAge(1989, 3, 7)));
        assertEquals("1989-03-07", me.birthday);

        // No tag yet: a preset tag, then one of my own, which is the one kept and shown.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_my_tag_value).getVisibility());
        Activity tags = edit(detail, R.id.rl_my_tag);
        ((ViewGroup) tags.findViewById(R.id.ll_my_tag)).getChildAt(0).performClick();
        AppDriver.click(tags, R.id.btn_add_tag);
        Activity addTag = app.next(3000);
        AppDriver.type(addTag, R.id.et_add_tag, " 爱猫人士 ");
        // Enter submits the typed tag.
        addTag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.returnResult(tags, addTag);
        assertEquals("爱猫人士", text(tags, R.id.tv_choosed_tag));
        // The tag screen is finished by the test rather than by a save button before its result
        // goes back.
        tags.finish();
        AppDriver.returnResult(detail, tags);
        app.waitFor("the tag", 5000, () -> me.tags.contains("爱猫人士")
                && detail.findViewById(R.id.tv_my_tag_value).getVisibility() == View.VISIBLE);
        assertEquals("爱猫人士", text(detail, R.id.tv_my_tag_value));

        Activity interests = edit(detail, R.id.rl_my_enjoy);
        // Full-width and ASCII commas, along with the space, split the text into three trimmed
        // items, which are shown joined by ASCII commas.
        AppDriver.type(interests, R.id.et_my_interest, "唱歌，跳舞, 篮球");
        // No returnResult here: the test waits on the profile's own text and the store's list.
        AppDriver.click(interests, R.id.tv_right);
        app.waitFor("the interests", 5000, () -> "唱歌,跳舞,篮球".equals(text(detail, R.id.tv_my_enjoy_value)));
        assertEquals(Arrays.asList("唱歌", "跳舞", "篮球"), me.enjoy);

        Activity brief = edit(detail, R.id.rl_my_specific);
        AppDriver.type(brief, R.id.et_change_specific_sign, "今天也要开心");
        save(brief, detail, R.id.tv_my_specific_value, "今天也要开心");

        // Back on the "Me" tab.
        detail.finish();
        // Finishing the profile returns to the Me tab, which must show the new nickname and brief.
        AppDriver.returnResult(main, detail);
        app.waitFor("the Me tab", 5000, () -> AppDriver.texts(main).containsAll(Arrays.asList("王先生", "今天也要开心")));
    }

    @Test
    public void editorsRefuseWhatTheyMustNot() throws Exception {
        Store.User me = app.account("13800001205", "abc123", "阿美", "F");
        me.birthday = "2000-01-30";
        Activity detail = openProfile(me);

        Activity nickname = edit(detail, R.id.rl_my_nickname);
        AppDriver.type(nickname, R.id.et_change_nickname, "");
        AppDriver.click(nickname, R.id.tv_right);
        // An empty nickname is refused and the editor stays open.
        assertEquals("名字不能为空!", AppDriver.toast());
        assertFalse(nickname.isFinishing());
        AppDriver.type(nickname, R.id.et_change_nickname, "一二三四五六七八九十一二三四");
        // Fourteen characters are typed and only the first twelve are kept.
        assertEquals("一二三四五六七八九十一二", text(nickname, R.id.et_change_nickname));

        // The add-tag screen is opened directly; blank input made of spaces is refused after
        // trimming.
        Activity addTag = app.open(new Intent(detail, com.caldatec.android.dialog.AddTagDialog.class));
        AppDriver.type(addTag, R.id.et_add_tag, "   ");
        addTag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("输入内容不能为空！", AppDriver.toast());
        assertFalse(addTag.isFinishing());

        // January 30 turned to February 30, to April 31, then to December 31 of this year (still
        // to come but on that day).
        Activity birthday = edit(detail, R.id.rl_my_age);
        WheelView month = (WheelView) birthday.findViewById(R.id.wv_show_month);
        // One row toward later items turns January into February, and February 30 is rejected.
        turn(month, -1);
        AppDriver.click(birthday, R.id.tv_right);
        assertEquals("日期不合法", AppDriver.toast());
        assertFalse(birthday.isFinishing());
        // Two more rows give April, and one day row gives 31, another invalid date.
        turn(month, -2);
        turn((WheelView) birthday.findViewById(R.id.wv_show_day), -1);
        // Toasts are counted so the check can prove that a new toast appeared, instead of reading
        // the earlier one again.
        int toasts = ShadowToast.shownToastCount();
        AppDriver.click(birthday, R.id.tv_right);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("日期不合法", AppDriver.toast());
        assertFalse(birthday.isFinishing());
        // Four rows back reach December, and 99 year rows toward later years reach this year,
        // giving December 31 of the current year.
        turn(month, 4);
        turn((WheelView) birthday.findViewById(R.id.wv_show_year), -99);
        toasts = ShadowToast.shownToastCount();
        AppDriver.click(birthday, R.id.tv_right);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The editor stays open, with a toast, only when that date lies in the future, that is
        // when the age comes out negative; on December 31 itself it saves and closes.
        assertEquals(ConstellationUtil.getAge(year, 12, 31) < 0, !birthday.isFinishing());
        assertEquals(!birthday.isFinishing(), ShadowToast.shownToastCount() > toasts);

        // Interests that can't reach the server stay on their screen to be sent again.
        String api = System.getProperty("caldatec.api");
        // The API base is swapped for a failing address and restored in the finally block.
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            Activity interests = edit(detail, R.id.rl_my_enjoy);
            AppDriver.type(interests, R.id.et_my_interest, "游泳");
            AppDriver.click(interests, R.id.tv_right);
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog closes once the post fails, and the interests editor stays open
            // so the text can be sent again.
            app.waitFor("the failed post", 5000, () -> !loading.isShowing());
            assertFalse(interests.isFinishing());
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }
}
