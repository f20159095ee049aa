/*
 * Swaps four pages inside one screen. The home and Me pages share the content frame, where
 * showOnly keeps exactly one fragment visible; the message and found pages are fixed layouts that
 * showPage only shows or hides. Feed tabs are made on first use and kept. A filter picked on
 * ChooseActivity comes back through onActivityResult, is stored in TabFragment's statics and marks
 * the other tabs stale in feedStale. Static fields let other screens and NetService reach the
 * badge and the unread refresh while this screen lives.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.fragment.MyFragment;
import com.caldatec.android.fragment.TabFragment;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ActivityController;
import com.caldatec.android.utils.MyLocationContext;
import com.caldatec.android.utils.SharedPreferencesUtils;

import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 主界面。The bottom bar switches between the crowd feed (with its four tabs and the filter), the
 * message page (contacts, find friends), the found page (shops, pay a bill) and "Me" (MyFragment).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this screen in onCreate and not cleared here.
     */
    public static Context mContext;

    /**
     * The unread badge on the message tab (txtv_main_msg_count). ChatActivity and the chat count
     * listener show the unread chat total on it; the feed shows its unread notices on it too.
     */
    public static TextView noread_msg_count;

    /**
     * Told with what == 2 by NetService.getUserInfoByName once a chat user's name and avatar have
     * been fetched for the chat kit, which means a chat from someone not seen before: the unread
     * badge is brought up to date. Null while no main screen exists.
     */
    public static Handler.Callback unreadCountCallback;

    /**
     * Read once in onCreate to show iv_my_new; setting it later does not change the dot on a
     * screen that is already open.
     */
    private static boolean haveNewVersion;

    /** Request code for the filter screen, which answers with ChooseActivity.RESULT_CODE_SCREEN. */
    static final int REQUEST_CODE_SCREEN = 1;
    /** MyFragment starts the profile screen through this activity with request code 0. */
    private static final int REQUEST_CODE_MY_DETAIL = 0;

    private static final int PAGE_HOME = 0;
    private static final int PAGE_MESSAGE = 1;
    private static final int PAGE_FOUND = 2;
    private static final int PAGE_MY = 3;

    /** The feed tabs; TabFragment picks its list from this "title" argument. */
    private static final String[] FEED_TITLES = {"最新", "附近", "关注", "我的"};
    private static final int[] FEED_BUTTONS = {R.id.btn_newest, R.id.btn_nearby, R.id.btn_notice,
            R.id.btn_my};
    /** The last feed tab lists one's own crowds, which the filter does not apply to. */
    private static final int FEED_MINE = 3;

    /**
     * Indexed like FEED_TITLES and FEED_BUTTONS; an entry stays null until its tab is first shown,
     * and is then kept for the screen's life.
     */
    private final TabFragment[] feedFragments = new TabFragment[FEED_TITLES.length];
    /** Feed tabs created before the filter last changed, reloaded when next shown. */
    private final boolean[] feedStale = new boolean[FEED_TITLES.length];
    private MyFragment myFragment;
    /**
     * Remembered while other pages are open, so going home returns to the same tab; it starts at
     * 0, "最新".
     */
    private int currentFeed;
    /**
     * One of the PAGE_ values; applyFilter uses it to tell whether the feed is on screen.
     */
    private int currentPage;

    private View llTitleMain;
    private View content;
    private View llMessage;
    private View llFound;
    private TextView tvScreen;
    private ImageView ivMyNew;
    private ImageView[] tabIcons;

    public static boolean isHaveNewVersion() {
        return haveNewVersion;
    }

    public static void setHaveNewVersion(boolean haveNewVersion) {
        MainActivity.haveNewVersion = haveNewVersion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Once someone is logged in, the entry, login and register screens below are done, so
        // Back from here leaves the app.
        ActivityController.finishAll();
        // Built afresh each time: restored fragments would sit beside the ones added below.
        super.onCreate(null);
        setContentView(R.layout.main);
        mContext = this;
        noread_msg_count = (TextView) findViewById(R.id.txtv_main_msg_count);
        // Returns false for any other what, so the handler's own handling runs.
        unreadCountCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 2) {
                    refreshUnreadCount();
                    return true;
                }
                return false;
            }
        };

        llTitleMain = findViewById(R.id.ll_title_main);
        content = findViewById(R.id.content);
        llMessage = findViewById(R.id.ll_main_message);
        llFound = findViewById(R.id.ll_main_found);
        tvScreen = (TextView) findViewById(R.id.tv_main_screen);
        ivMyNew = (ImageView) findViewById(R.id.iv_my_new);
        ivMyNew.setVisibility(haveNewVersion ? View.VISIBLE : View.INVISIBLE);
        // Ordered like the PAGE_ constants, so an icon's index is its page number.
        tabIcons = new ImageView[]{(ImageView) findViewById(R.id.iv_main),
                (ImageView) findViewById(R.id.iv_message), (ImageView) findViewById(R.id.iv_found),
                (ImageView) findViewById(R.id.iv_my)};
        for (ImageView icon : tabIcons) {
            // The whole cell of the bar answers, not just the icon.
            ((View) icon.getParent()).setOnClickListener(this);
        }
        for (int id : FEED_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        tvScreen.setOnClickListener(this);
        findViewById(R.id.rl_message_address).setOnClickListener(this);
        findViewById(R.id.rl_message_find).setOnClickListener(this);
        findViewById(R.id.rl_found_shop).setOnClickListener(this);
        findViewById(R.id.rl_found_check).setOnClickListener(this);
        updateScreenLabel();

        // MyFragment lives from the start, hidden, so that its coupon and new-version receivers can
        // light iv_my_new before "Me" is first opened.
        myFragment = new MyFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content, myFragment)
                .hide(myFragment).commitAllowingStateLoss();
        // Shows the home page, which creates and adds feed tab 0.
        showPage(PAGE_HOME);

        // The push service hands this device's client id to PushReceiver, which registers it for
        // the user logged in here.
        PushManager.getInstance().initialize(this);
        postLocation();
    }

    /** Posts the device's place, from which the server orders the "nearby" feed by distance. */
    private void postLocation() {
        // Init comes first; with no last known place nothing is posted, and no later retry is made
        // here.
        MyLocationContext.init(this);
        Location location = MyLocationContext.getLastKnownLocation();
        if (location != null) {
            // Latitude and longitude go as decimal strings.
            NetService.getInstance("MainActivity", new VolleyErrorListener(this)).postLocationInfo(this,
                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Back home, e.g. after a payment, where the feed reloads.
        showPage(PAGE_HOME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that later chat user fetches do not call into a destroyed screen.
        unreadCountCallback = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_newest:
                showFeed(0);
                break;
            case R.id.btn_nearby:
                showFeed(1);
                break;
            case R.id.btn_notice:
                showFeed(2);
                break;
            case R.id.btn_my:
                showFeed(3);
                break;
            case R.id.tv_main_screen:
                startActivityForResult(new Intent(this, ChooseActivity.class), REQUEST_CODE_SCREEN);
                break;
            case R.id.rl_message_address:
                startActivity(new Intent(this, MessageAddressListActivity.class));
                break;
            case R.id.rl_message_find:
                startActivity(new Intent(this, MessageFindActivity.class));
                break;
            case R.id.rl_found_shop:
                startActivity(new Intent(this, FoundShopListActivity.class));
                break;
            case R.id.rl_found_check:
                Intent check = new Intent(this, CheckActivity.class);
                // The payer is the user logged in here.
                check.putExtra("user_name", (String) SharedPreferencesUtils.getParam(this, "username", ""));
                startActivity(check);
                break;
            default:
                // A bar cell is matched by comparing the clicked view with each icon's parent, the
                // view whose listener was set in onCreate.
                for (int page = 0; page < tabIcons.length; page++) {
                    if (v == tabIcons[page].getParent()) {
                        showPage(page);
                    }
                }
                break;
        }
    }

    private void showPage(int page) {
        currentPage = page;
        // The title bar with the feed buttons and the filter shows on home only; the content frame
        // shows for both home and Me, since both put their fragments there.
        llTitleMain.setVisibility(page == PAGE_HOME ? View.VISIBLE : View.GONE);
        content.setVisibility(page == PAGE_HOME || page == PAGE_MY ? View.VISIBLE : View.GONE);
        llMessage.setVisibility(page == PAGE_MESSAGE ? View.VISIBLE : View.GONE);
        llFound.setVisibility(page == PAGE_FOUND ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabIcons.length; i++) {
            tabIcons[i].setSelected(i == page);
        }
        // The message and found pages need no fragment work, so the hidden fragments stay as they
        // were.
        if (page == PAGE_MY) {
            showOnly(myFragment);
        } else if (page == PAGE_HOME) {
            showFeed(currentFeed);
        }
    }

    /** Shows one feed tab, creating it on first use and reloading it when the filter changed. */
    private void showFeed(int index) {
        currentFeed = index;
        // A tab made now was not made before the last filter change, so it is not marked stale.
        if (feedFragments[index] == null) {
            TabFragment fragment = new TabFragment();
            Bundle args = new Bundle();
            args.putString("title", FEED_TITLES[index]);
            fragment.setArguments(args);
            feedFragments[index] = fragment;
            feedStale[index] = false;
        }
        // Shown before any reload, so the fragment is attached when refreshFragment runs; showOnly
        // runs its transaction at once.
        showOnly(feedFragments[index]);
        for (int i = 0; i < FEED_BUTTONS.length; i++) {
            findViewById(FEED_BUTTONS[i]).setSelected(i == index);
        }
        if (feedStale[index]) {
            feedStale[index] = false;
            feedFragments[index].refreshFragment();
        }
    }

    /**
     * Hides every fragment in the content frame but the given one, which is added if new. A page
     * switch may come while the screen is stopped (onNewIntent), and nothing of it needs saving.
     */
    private void showOnly(Fragment target) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every feed tab and MyFragment is hidden unless it is the target; tabs that are not added
        // yet are skipped, as there is nothing to hide.
        for (TabFragment feed : feedFragments) {
            if (feed != null && feed != target && feed.isAdded()) {
                ft.hide(feed);
            }
        }
        if (myFragment != target && myFragment.isAdded()) {
            ft.hide(myFragment);
        }
        if (target.isAdded()) {
            ft.show(target);
        } else {
            ft.add(R.id.content, target);
        }
        ft.commitAllowingStateLoss();
        // Runs the transaction now, so isAdded is current when showFeed reloads the tab or the
        // next switch comes.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests that the fragments made themselves go back to them here.
        super.onActivityResult(requestCode, resultCode, data);
        // The filter is taken only with ChooseActivity's own result code and with data; any other
        // result leaves the filter as it was.
        if (requestCode == REQUEST_CODE_SCREEN && resultCode == ChooseActivity.RESULT_CODE_SCREEN
                && data != null) {
            applyFilter(data);
        } else if (requestCode == REQUEST_CODE_MY_DETAIL && data != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands the filter screen's picks to the feed: they become TabFragment's filter, the shown feed
     * tab reloads with it at once and the other feed tabs when next shown.
     */
    private void applyFilter(Intent data) {
        // Any pick may be null; TabFragment's statics then hold null, which counts as unlimited.
        TabFragment.setGender(data.getStringExtra("gender"));
        TabFragment.setStart(data.getStringExtra("start"));
        TabFragment.setEnd(data.getStringExtra("end"));
        TabFragment.setConstellationCode(data.getStringExtra("constellationCode"));
        updateScreenLabel();
        for (int i = 0; i < feedFragments.length; i++) {
            // Tabs never made will load fresh when first shown, and the own-crowds tab ignores the
            // filter, so neither is marked.
            if (feedFragments[i] == null || i == FEED_MINE) {
                continue;
            }
            // Example: with tabs 0, 1 and 3 made and tab 1 shown on home, tab 1 reloads now, tab 0
            // is marked stale and tab 3 is left alone; if Me is open instead, tab 1 is marked and
            // reloads when home is next shown.
            if (i == currentFeed && currentPage == PAGE_HOME) {
                feedFragments[i].refreshFragment();
            } else {
                feedStale[i] = true;
            }
        }
    }

    /** "已筛选" while any filter is set (unlimited is null or ""), else "筛选". */
    private void updateScreenLabel() {
        // The end of the age range is not looked at; a range counts as set by its start.
        boolean filtered = notEmpty(TabFragment.getGender()) || notEmpty(TabFragment.getStart())
                || notEmpty(TabFragment.getConstellationCode());
        tvScreen.setText(filtered ? "已筛选" : "筛选");
        // The selected state follows the same test.
        tvScreen.setSelected(filtered);
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** Same as ChatActivity: a total of 0 hides the badge; on error it stays as it was. */
    private void refreshUnreadCount() {
        // Asks the chat client for the unread total across conversations; the result is written to
        // the static badge.
        RongIM.getInstance().getRongIMClient().getTotalUnreadCount(
                new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer total) {
                        if (noread_msg_count == null) {
                            return;
                        }
                        // INVISIBLE rather than GONE keeps the badge's room in the bar; e.g. a
                        // total of 0 hides it and 12 shows "12".
                        if (total > 0) {
                            noread_msg_count.setText(total + "");
                            noread_msg_count.setVisibility(View.VISIBLE);
                        } else {
                            noread_msg_count.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
