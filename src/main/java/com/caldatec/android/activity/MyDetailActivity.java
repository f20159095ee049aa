/*
 * Shows a user's profile and lets the user edit it. onCreate requests the profile for the username
 * passed in the intent. The success listener then fills in the header, an eight-slot photo gallery
 * and the info rows, and attaches every click handler that needs the fetched data. A tap on a
 * filled gallery slot opens a full-screen viewer, a tap on the add slot opens a bottom picker
 * dialog, and a long press on a filled slot opens a delete dialog keyed by the image's server id.
 * Edits come back through onActivityResult, which posts the changed field with the same success
 * listener, so each reply is rendered by the same code as the first fetch. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, fetches the profile again on request.
 */
package com.caldatec.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.ChooseImageDialog;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.DeleteImageDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.UserInfoGetResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ConstellationUtil;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.CircleImageView;
import com.caldatec.android.view.TitleLayout;

public class MyDetailActivity extends BaseActivity {

    /**
     * Passed as the first argument to every NetService.getInstance call in this class. The error
     * log uses the listener's own class name instead.
     */
    private final String TAG = this.getClass().getSimpleName();
    private TitleLayout titleLayout;
    /**
     * Holds the dialog of the most recently started request. Whichever listener runs dismisses
     * what this field holds at that moment.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set to this in onCreate, so the anonymous listeners and dialogs can reach the activity where
     * this would mean the listener itself.
     */
    private Activity context;
    private CircleImageView detailPic;
    private TextView tvDetailId;
    private LinearLayout llMyDetail;
    private LinearLayout llMyPicList1;
    private LinearLayout llMyPicList2;
    /**
     * The render code treats slots 1 to 4 as the first row (llMyPicList1) and slots 5 to 8 as the
     * second row (llMyPicList2).
     */
    private ImageView nivMyPic1, nivMyPic2, nivMyPic3, nivMyPic4, nivMyPic5, nivMyPic6, nivMyPic7, nivMyPic8;
    /**
     * Full size of the server gallery. It is not capped at 8, and it bounds the index
     * chooseDeleteImage may look up in mInageIds.
     */
    private int imageCount;  //就为删除图片用的
    /**
     * Number of filled slots, from 0 to 8. showOrAddImage treats any 1-based slot number at or
     * below this value as filled.
     */
    private int galleryCount;
    /**
     * Reused by both dialog-sizing methods to read the current screen size.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private ChooseImageDialog chooseImageDialog;
    private DeleteImageDialog deleteImageDialog;
    private RelativeLayout rlMyTag, rlMyNickName, rlMyAge, rlMyConstellation, rlMyBreaf, rlMyEnjoy;
    private TextView tvMyTag, tvMyNickname, tvMyAge, tvMyConstellation, tvMyBreaf, tvMyEnjoy;
    /**
     * The 1-based slot number of the last tap, recorded by showOrAddImage.
     */
    private int nowCheckimageId;
    private RefreshUserImageReceiver refreshUserImageReceiver;
    private IntentFilter filter;
    private String nickname = null;
    private String tag = null;
    /**
     * The empty slot whose add icon was tapped last. The same view is handed to ChooseImageDialog.
     */
    private ImageView setImageView;
    private ImageView ivMygender;
    /**
     * The age, constellation and birthday values are derived from the birthday string in the
     * success listener. birthday is also the value handed to the birthday editor.
     */
    private int age;
    private String constellation, birthday;
    private String breaf;
    /**
     * Rebuilt on every render. The success listener clears it first, so repeated responses do not
     * pile up text.
     */
    private StringBuffer enjoy = new StringBuffer();
    /**
     * Full image paths, not thumbnails, in server order. The viewer receives these paths.
     */
    private String[] mImgURLS;
    /**
     * Server ids, parallel to mImgURLS. Index i is the id of gallery image i and is handed to
     * DeleteImageDialog.
     */
    private int[] mInageIds;
    private String username;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The age row and the
     * constellation row both use RESULT_CODE_BIRTHDAY.
     */
    static final int RESULT_CODE_TAG = 10;
    static final int RESULT_CODE_NICKNAME = 11;
    static final int RESULT_CODE_BIRTHDAY = 12;
    static final int RESULT_CODE_BREAF = 14;
    static final int RESULT_CODE_ENJOY = 15;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before init, which looks up views in this layout.
        setContentView(R.layout.my_info_main_layout);

        //传来的username
        username = getIntent().getStringExtra("username");
        // The "Me" tab reloads its header for this username when this screen closes.
        setResult(RESULT_OK, new Intent().putExtra("username", username));

        // When the username is blank, no request is sent. The screen then stays at the layout
        // defaults with no gallery or info-row handlers, because those are attached only in the
        // success listener.
        if (StringUtils.isNotBlank(username)) {
            // Created before the request, so that either listener has a dialog to dismiss.
            loadingDialog = CommonDialog.startLoadingDialog(MyDetailActivity.this);
            //向服务器发送请求要个人信息
            NetService.getInstance(TAG, new VolleyErrorListener(this)).getPayerInfo(this, username, createReqSuccessListener(), createReqErrorListener());
        }

        // Each broadcast with this action makes the receiver fetch the whole profile again.
        filter = new IntentFilter();
        filter.addAction("refresh_myDetail");
        refreshUserImageReceiver = new RefreshUserImageReceiver();
        // Must be paired with the unregisterReceiver call in onDestroy, or the receiver outlives
        // the activity.
        registerReceiver(refreshUserImageReceiver, filter);

        // The request above is already sent, but views are bound here. This works because Volley
        // delivers responses on the main thread, which happens only after onCreate returns.
        init();
    }


    /**
     * Binds the views that the listeners fill in. The JELLY_BEAN target covers View.setBackground,
     * which arrived in that API level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void init() {
        //标题栏
        titleLayout = (TitleLayout) this.findViewById(R.id.id_fragment_title);
        // The left title text works as a back button. finish() returns the result set in onCreate.
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        detailPic = (CircleImageView) findViewById(R.id.iv_my_detail_pic); //头像
        tvDetailId = (TextView) findViewById(R.id.tv_my_detail_id);    //号码
        llMyDetail = (LinearLayout) findViewById(R.id.ll_my_detail);
        // The header background is a bitmap returned by ImageUtil.compressImageById and wrapped in
        // a drawable, not set straight from the resource id.
        Bitmap bmp = ImageUtil.compressImageById(this, R.drawable.player_bg);
        Drawable drawable = new BitmapDrawable(bmp);
        llMyDetail.setBackground(drawable);
        //相册
        llMyPicList1 = (LinearLayout) findViewById(R.id.ll_my_pic_list1);
        llMyPicList2 = (LinearLayout) findViewById(R.id.ll_my_pic_list2);
        nivMyPic1 = (ImageView) findViewById(R.id.iv_my_detail_pic1);
        nivMyPic2 = (ImageView) findViewById(R.id.iv_my_detail_pic2);
        nivMyPic3 = (ImageView) findViewById(R.id.iv_my_detail_pic3);
        nivMyPic4 = (ImageView) findViewById(R.id.iv_my_detail_pic4);
        nivMyPic5 = (ImageView) findViewById(R.id.iv_my_detail_pic5);
        nivMyPic6 = (ImageView) findViewById(R.id.iv_my_detail_pic6);
        nivMyPic7 = (ImageView) findViewById(R.id.iv_my_detail_pic7);
        nivMyPic8 = (ImageView) findViewById(R.id.iv_my_detail_pic8);

        //个人信息
        rlMyTag = (RelativeLayout) findViewById(R.id.rl_my_tag);
        rlMyNickName = (RelativeLayout) findViewById(R.id.rl_my_nickname);
        rlMyAge = (RelativeLayout) findViewById(R.id.rl_my_age);
        rlMyConstellation = (RelativeLayout) findViewById(R.id.rl_my_constellation);
        rlMyBreaf = (RelativeLayout) findViewById(R.id.rl_my_specific);
        rlMyEnjoy = (RelativeLayout) findViewById(R.id.rl_my_enjoy);

        tvMyTag = (TextView) findViewById(R.id.tv_my_tag_value);
        tvMyNickname = (TextView) findViewById(R.id.tv_my_nickname_value);
        tvMyAge = (TextView) findViewById(R.id.tv_my_age_value);
        tvMyConstellation = (TextView) findViewById(R.id.tv_my_constellation_value);
        tvMyBreaf = (TextView) findViewById(R.id.tv_my_specific_value);
        tvMyEnjoy = (TextView) findViewById(R.id.tv_my_enjoy_value);
        ivMygender = (ImageView) findViewById(R.id.iv_my_gender);
    }

    //请求成功的监听器
    private Response.Listener<UserInfoGetResponse> createReqSuccessListener() {
        return new Response.Listener<UserInfoGetResponse>() {
            @Override
            public void onResponse(final UserInfoGetResponse response) {
                // The dialog is dismissed before any rendering, so it closes even if rendering
                // below fails.
                loadingDialog.dismiss();

                nickname = response.getNickname();
                // A blank nickname leaves the current title in place.
                if (StringUtils.isNotBlank(nickname)) {
                    titleLayout.setTvCenter(nickname);
                }
                if (StringUtils.isNotBlank(response.getAvatar())) {
                    // A blank avatar leaves the current image. Otherwise the thumbnail path is
                    // loaded into detailPic, with user_default as the placeholder.
                    ImageUtil.setImage(StringUtils.getThumbPath(context, response.getAvatar(), 80), R.drawable.user_default, detailPic); //头像
                }

                // The ID label is a string-resource prefix followed by the username from the
                // response, not the username from the intent.
                String id = getResources().getString(R.string.my_caldatec_id) + response.getUsername();
                tvDetailId.setText(id);

                //详情图片显示
                if (response.getGallery() == null || response.getGallery().isEmpty()) {
                    //如果为空,则"+"显示第一张位置，其他隐藏
                    galleryCount = 0;
                    // Slot 1 gets the add icon. Slots 2 to 4 are set to INVISIBLE so they keep
                    // their space and slot 1 keeps its place. Row 2 is set to GONE and takes no
                    // space.
                    llMyPicList1.setVisibility(View.VISIBLE);
                    nivMyPic1.setImageResource(R.drawable.item_icon_add);
                    nivMyPic2.setVisibility(View.INVISIBLE);
                    nivMyPic3.setVisibility(View.INVISIBLE);
                    nivMyPic4.setVisibility(View.INVISIBLE);
                    llMyPicList2.setVisibility(View.GONE);
                } else {
                    // Example: 11 images give galleryCount 11, which shows row 2 and is then
                    // capped to 8. imageCount later stays 11.
                    galleryCount = response.getGallery().size();
                    if (galleryCount >= 0) {
                        llMyPicList1.setVisibility(View.VISIBLE);
                        if (galleryCount > 3) {
                            // This matters only for counts above 3. For counts 1 to 3, the switch
                            // below sets row 2 back to GONE.
                            llMyPicList2.setVisibility(View.VISIBLE);
                        }
                        if (galleryCount > 8) {
                            galleryCount = 8;
                        }
                    }
                    else{
                        galleryCount = 0;
                    }

                    //图片个数要与这些语句的个数一致
                    switch (galleryCount) {
                        case 1:
                            //有一张，则"+"显示第二张位置，其他隐藏
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            nivMyPic2.setVisibility(View.VISIBLE);
                            nivMyPic2.setImageResource(R.drawable.item_icon_add);
                            nivMyPic3.setVisibility(View.INVISIBLE);
                            nivMyPic4.setVisibility(View.INVISIBLE);
                            llMyPicList2.setVisibility(View.GONE);
                            break;
                        case 2:
                            //有两张，则"+"显示第三张位置，其他隐藏
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(1).getImage(), 120), R.drawable.pay_place_default, nivMyPic2);
                            nivMyPic3.setVisibility(View.VISIBLE);
                            nivMyPic3.setImageResource(R.drawable.item_icon_add);
                            nivMyPic4.setVisibility(View.INVISIBLE);
                            llMyPicList2.setVisibility(View.GONE);
                            break;
                        case 3:
                            //有三张，则"+"显示第四张位置，其他隐藏
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(1).getImage(), 120), R.drawable.pay_place_default, nivMyPic2);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(2).getImage(), 120), R.drawable.pay_place_default, nivMyPic3);
                            nivMyPic4.setVisibility(View.VISIBLE);
                            nivMyPic4.setImageResource(R.drawable.item_icon_add);
                            llMyPicList2.setVisibility(View.GONE);
                            break;
                        // From four images up, row 2 is already visible from the step above. Cases
                        // 4 to 7 touch only slots from 5 onward for visibility, leaving row 1 as
                        // earlier renders set it.
                        case 4:
                            //有四张，则"+"显示第五张位置，其他隐藏
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(1).getImage(), 120), R.drawable.pay_place_default, nivMyPic2);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(2).getImage(), 120), R.drawable.pay_place_default, nivMyPic3);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(3).getImage(), 120), R.drawable.pay_place_default, nivMyPic4);
                            nivMyPic5.setVisibility(View.VISIBLE);
                            nivMyPic5.setImageResource(R.drawable.item_icon_add);
                            nivMyPic6.setVisibility(View.INVISIBLE);
                            nivMyPic7.setVisibility(View.INVISIBLE);
                            nivMyPic8.setVisibility(View.INVISIBLE);
                            break;
                        case 5:
                            //有五张，则"+"显示第六张位置，其他隐藏
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(1).getImage(), 120), R.drawable.pay_place_default, nivMyPic2);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(2).getImage(), 120), R.drawable.pay_place_default, nivMyPic3);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(3).getImage(), 120), R.drawable.pay_place_default, nivMyPic4);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(4).getImage(), 120), R.drawable.pay_place_default, nivMyPic5);
                            nivMyPic6.setVisibility(View.VISIBLE);
                            nivMyPic6.setImageResource(R.drawable.item_icon_add);
                            nivMyPic7.setVisibility(View.INVISIBLE);
                            nivMyPic8.setVisibility(View.INVISIBLE);
                            break;
                        case 6:
                            //有六张，则"+"显示第七张位置，其他隐藏
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(1).getImage(), 120), R.drawable.pay_place_default, nivMyPic2);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(2).getImage(), 120), R.drawable.pay_place_default, nivMyPic3);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(3).getImage(), 120), R.drawable.pay_place_default, nivMyPic4);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(4).getImage(), 120), R.drawable.pay_place_default, nivMyPic5);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(5).getImage(), 120), R.drawable.pay_place_default, nivMyPic6);
                            nivMyPic7.setVisibility(View.VISIBLE);
                            nivMyPic7.setImageResource(R.drawable.item_icon_add);
                            nivMyPic8.setVisibility(View.INVISIBLE);
                            break;
                        case 7:
                            //有七张，则"+"显示第八张位置，其他隐藏
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(1).getImage(), 120), R.drawable.pay_place_default, nivMyPic2);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(2).getImage(), 120), R.drawable.pay_place_default, nivMyPic3);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(3).getImage(), 120), R.drawable.pay_place_default, nivMyPic4);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(4).getImage(), 120), R.drawable.pay_place_default, nivMyPic5);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(5).getImage(), 120), R.drawable.pay_place_default, nivMyPic6);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(6).getImage(), 120), R.drawable.pay_place_default, nivMyPic7);
                            nivMyPic8.setVisibility(View.VISIBLE);
                            nivMyPic8.setImageResource(R.drawable.item_icon_add);
                            break;
                        // Eight is the cap, so no add slot appears. A tap on any slot opens the
                        // viewer.
                        case 8:
                            //有八张，则八张占满
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(0).getImage(), 120), R.drawable.pay_place_default, nivMyPic1);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(1).getImage(), 120), R.drawable.pay_place_default, nivMyPic2);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(2).getImage(), 120), R.drawable.pay_place_default, nivMyPic3);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(3).getImage(), 120), R.drawable.pay_place_default, nivMyPic4);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(4).getImage(), 120), R.drawable.pay_place_default, nivMyPic5);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(5).getImage(), 120), R.drawable.pay_place_default, nivMyPic6);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(6).getImage(), 120), R.drawable.pay_place_default, nivMyPic7);
                            ImageUtil.setImage(StringUtils.getThumbPath(context, response.getGallery().get(7).getImage(), 120), R.drawable.pay_place_default, nivMyPic8);
                            break;
                    }
                }

                // Sized from the uncapped gallery. Images past the eighth are stored here even
                // though no slot shows them, so the viewer and the delete lookup see the full
                // list.
                imageCount = response.getGallery() == null ? 0 : response.getGallery().size();
                mImgURLS = new String[imageCount];
                mInageIds = new int[imageCount];
                for (int i = 0; i < imageCount; i++) {
                    String placePath = response.getGallery().get(i).getImage();
                    mImgURLS[i] = placePath;
                    mInageIds[i] = response.getGallery().get(i).getId();
                }

                Intent intent = new Intent(MyDetailActivity.this, FullscreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("image_urls", mImgURLS);
                intent.putExtras(bundle);

                // Taps pass a 1-based slot number. Long presses pass a 0-based array index. For
                // slot 3, these are showOrAddImage(3, ...) and chooseDeleteImage(2, ...).
                nivMyPic1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(1, nivMyPic1);
                    }
                });

                nivMyPic1.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(0, nivMyPic1);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire when the finger lifts.
                        return true;
                    }
                });

                nivMyPic2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(2, nivMyPic2);
                    }
                });

                nivMyPic2.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(1, nivMyPic2);
                        return true;
                    }
                });

                nivMyPic3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(3, nivMyPic3);
                    }
                });

                nivMyPic3.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(2, nivMyPic3);
                        return true;
                    }
                });

                nivMyPic4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(4, nivMyPic4);
                    }
                });

                nivMyPic4.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(3, nivMyPic4);
                        return true;
                    }
                });

                nivMyPic5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(5, nivMyPic5);
                    }
                });

                nivMyPic5.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(4, nivMyPic5);
                        return true;
                    }
                });

                nivMyPic6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(6, nivMyPic6);
                    }
                });

                nivMyPic6.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(5, nivMyPic6);
                        return true;
                    }
                });

                nivMyPic7.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(7, nivMyPic7);
                    }
                });

                nivMyPic7.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(6, nivMyPic7);
                        return true;
                    }
                });

                nivMyPic8.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrAddImage(8, nivMyPic8);
                    }
                });

                nivMyPic8.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chooseDeleteImage(7, nivMyPic8);
                        return true;
                    }
                });

                // 个人信息填充
                if (response.getTags() == null || response.getTags().isEmpty()) {
                    tvMyTag.setVisibility(View.INVISIBLE);
                } else {
                    tag = response.getTags().get(0);
                    tvMyTag.setText(tag);
                    tvMyTag.setVisibility(View.VISIBLE);
                }
                // Set even when blank, unlike the title above.
                tvMyNickname.setText(response.getNickname());
                // Only the exact string "M" selects the male icon. Any other value, including
                // lowercase, selects the female icon.
                if (response.getGender().equals("M")) {
                    ivMygender.setImageResource(R.drawable.male);
                } else {
                    ivMygender.setImageResource(R.drawable.femal_image);
                }
                if (response.getBirthday() == null || response.getBirthday().isEmpty()) {
                    // With no birthday, the field defaults to the current time from
                    // ConstellationUtil, so the editor has a starting value. The age and
                    // constellation views are left unchanged.
                    birthday = ConstellationUtil.getNowTime();
                } else {
                    birthday = response.getBirthday();
                    age = ConstellationUtil.getAge(response.getBirthday());
                    constellation = ConstellationUtil.getConstellation(response.getBirthday());
                    tvMyAge.setText(String.valueOf(age));
                    tvMyConstellation.setText(constellation);
                }
                // An empty brief leaves both the field and the text view as they were.
                if (response.getBrief() == null || response.getBrief().isEmpty()) {

                } else {
                    breaf = response.getBrief();
                    tvMyBreaf.setText(breaf);
                }
                enjoy.setLength(0);
                if (response.getEnjoy() == null || response.getEnjoy().isEmpty()) {

                } else {
                    // Joins with commas and no trailing separator. For example, ["a", "b", "c"]
                    // becomes "a,b,c".
                    for (int i = 0; i < response.getEnjoy().size(); i++) {
                        enjoy.append(response.getEnjoy().get(i));
                        if (i < (response.getEnjoy().size() - 1)) {
                            enjoy.append(",");
                        }
                    }
                    tvMyEnjoy.setText(enjoy.toString());
                }

                //修改个人标签
                rlMyTag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MyDetailActivity.this, MyChangeTagActivity.class);
                        intent.putExtra("tag", tag);
                        startActivityForResult(intent, RESULT_CODE_TAG);
                    }
                });

                //修改昵称
                rlMyNickName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MyDetailActivity.this, MyChangeNicknameActivity.class);
                        intent.putExtra("nickname", nickname);
                        startActivityForResult(intent, RESULT_CODE_NICKNAME);
                    }
                });

                //修个人简介
                rlMyBreaf.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MyDetailActivity.this, MyChangeBriefActivity.class);
                        intent.putExtra("breaf", breaf);
                        startActivityForResult(intent, RESULT_CODE_BREAF);
                    }
                });

                //修改生日
                rlMyAge.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MyDetailActivity.this, MyChangeBirthdayActivity.class);
                        intent.putExtra("birthday", birthday);
                        startActivityForResult(intent, RESULT_CODE_BIRTHDAY);
                    }
                });

                //修改生日（星座）
                rlMyConstellation.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MyDetailActivity.this, MyChangeBirthdayActivity.class);
                        intent.putExtra("birthday", birthday);
                        startActivityForResult(intent, RESULT_CODE_BIRTHDAY);
                    }
                });

                //修改爱好
                rlMyEnjoy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MyDetailActivity.this, MyInterestActivity.class);
                        intent.putExtra("enjoy", enjoy.toString());
                        // Started without a request code, so no result for hobbies reaches
                        // onActivityResult. The hobby text here changes only when a later profile
                        // response is rendered.
                        startActivity(intent);
                    }
                });
            }
        };
    }

    //请求失败的监听器
    private Response.ErrorListener createReqErrorListener() {
        // On failure, the dialog is dismissed and the error is logged. The screen keeps its
        // current content, and no retry is made.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();

                Log.e(getClass().getSimpleName(), error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }


    /**
     * ivId is the 1-based slot number. A slot at or below galleryCount is filled and opens the
     * viewer with all image paths and place_number set to that same 1-based number. A higher slot
     * is the add slot. For example, with galleryCount 3, slot 3 opens the viewer and slot 4 opens
     * the picker.
     */
    public void showOrAddImage(int ivId, ImageView addImageView) {
        this.nowCheckimageId = ivId;
        if (ivId <= galleryCount) {
            Intent intent = new Intent(MyDetailActivity.this, FullscreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("image_urls", mImgURLS);
            intent.putExtras(bundle);
            intent.putExtra("place_number", ivId);
            this.startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            this.setImageView = addImageView;
            // The picker receives the target ImageView and the constant 1. It is cancelable by the
            // back key and by touches outside it.
            chooseImageDialog = new ChooseImageDialog(this, R.style.ChooseImageDialogStyle, addImageView, 1);
            chooseImageDialog.setCancelable(true);
            chooseImageDialog.setCanceledOnTouchOutside(true);
            chooseImageDialog.show();

            // Window attributes are changed after show(). The default window background is cleared
            // first.
            Window window = chooseImageDialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = window.getAttributes();
            window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Full screen width, a quarter of the screen height, anchored to the bottom. For
            // example, a 1920-pixel-high display gives a 480-pixel dialog.
            lp.height = displayMetrics.heightPixels / 4;
            lp.width = displayMetrics.widthPixels;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.ChooseImageDialogAnimStyle);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A case only looks at whether data is present. Each post
        // passes the edited value and leaves the other value slots null or 0.
        switch (requestCode) {
            case RESULT_CODE_TAG:  //修改标签
                if (data != null) {
                    // Without data, the existing tag is kept. It is still shown, posted and
                    // followed by the refresh broadcast.
                    tag = data.getStringExtra("new_tag");
                }
                tvMyTag.setText(tag);

                loadingDialog = CommonDialog.startLoadingDialog(context);
                NetService.getInstance(TAG, new VolleyErrorListener(context)).postMyInfo(context, username, null, null, tag, null, null, 0, null,
                        createReqSuccessListener(), createReqErrorListener());

                Intent intent = new Intent();
                intent.setAction("refresh_myFragment");
                // Sends the refresh_myFragment action for whichever receivers listen to it.
                sendBroadcast(intent);
                break;
            case RESULT_CODE_NICKNAME: //修改昵称
                // The nickname is posted only when data came back, but the refresh broadcast below
                // is sent either way.
                if (data != null) {
                    nickname = data.getStringExtra("newNickname");
                    loadingDialog = CommonDialog.startLoadingDialog(context);
                    NetService.getInstance(TAG, new VolleyErrorListener(context)).postMyInfo(context, username, nickname, null, null, null, null, 0, null,
                            createReqSuccessListener(), createReqErrorListener());
                }
                //通知刷新我的页面
                Intent refreshIntent = new Intent();
                refreshIntent.setAction("refresh_myFragment");
                sendBroadcast(refreshIntent);
                break;
            case RESULT_CODE_BIRTHDAY: //修改生日
                // Birthday and brief edits post only when data came back, and they send no
                // refresh_myFragment broadcast.
                if (data != null) {
                    birthday = data.getStringExtra("newBrithday");
                    loadingDialog = CommonDialog.startLoadingDialog(context);
                    NetService.getInstance(TAG, new VolleyErrorListener(context)).postMyInfo(context, username, null, birthday, null, null, null, 0, null,
                            createReqSuccessListener(), createReqErrorListener());
                }
                break;
            case RESULT_CODE_BREAF: //修改个人简介
                if (data != null) {
                    breaf = data.getStringExtra("newBreaf");
                    loadingDialog = CommonDialog.startLoadingDialog(context);
                    NetService.getInstance(TAG, new VolleyErrorListener(context)).postMyInfo(context, username, null, null, null, null, null, 0, breaf,
                            createReqSuccessListener(), createReqErrorListener());
                }
                break;
        }

        // Forwarded to the base class after this screen has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. It must run once per registration.
        unregisterReceiver(refreshUserImageReceiver);
    }

    /**
     * A non-static inner class, so it reads username and TAG from the activity. Each broadcast
     * starts a fresh loading dialog and a full profile fetch, using the same success and error
     * listeners as onCreate.
     */
    class RefreshUserImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The context parameter shadows the activity's context field, so the dialog is built
            // on the context passed to onReceive.
            loadingDialog = CommonDialog.startLoadingDialog(context);
            NetService.getInstance(TAG, new VolleyErrorListener(context)).getPayerInfo(context, username, createReqSuccessListener(), createReqErrorListener());
        }
    }

    /**
     * position is 0-based. Only positions below imageCount hold an image, so a long press on the
     * add slot or on an empty slot does nothing. For example, with imageCount 3, a long press on
     * slot 4 passes position 3 and is ignored.
     */
    public void chooseDeleteImage(int position, View view) {
        if (position < imageCount) {
            // The dialog receives the server id of the pressed image, not its position.
            deleteImageDialog = new DeleteImageDialog(context, R.style.DialogStyleBottom, mInageIds[position]);
            deleteImageDialog.setCancelable(true);
            deleteImageDialog.setCanceledOnTouchOutside(true);
            deleteImageDialog.show();

            Window window = deleteImageDialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = window.getAttributes();
            window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Unlike the picker, this dialog is sized by its own reported width and height and is
            // centered.
            lp.width = deleteImageDialog.getDialogWidth();
            lp.height = deleteImageDialog.getDialogHeight();
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
        }
    }

}
