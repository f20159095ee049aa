/*
 * Binds one crowdfunding post, a PlayerSerializer, into a list item inflated from mine_all_item.
 * The constructor inflates the layout into this LinearLayout and init caches its child views;
 * setPlayerSerializer must then be called to fill the views and attach click handlers. Taps open
 * other screens through the hosting Activity: the post detail, the organizer's or a backer's
 * profile, the shop detail, a fullscreen image viewer, or a hide/report dialog. Backer avatars
 * come from an expanded list kept in a field, which getPlayerInfo reads at click time to pick the
 * profile to open. The like button flips state locally on the post's LikeSerializer and sends the
 * change through NetService, while setColor and getLink build the spannable text for the stat
 * labels and the shop link.
 */
package com.caldatec.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.caldatec.android.R;
import com.caldatec.android.activity.FullscreenActivity;
import com.caldatec.android.activity.MyDetailActivity;
import com.caldatec.android.activity.PayDetailActivity;
import com.caldatec.android.activity.PlayerInfoActivity;
import com.caldatec.android.activity.ShopDetailsActivity;
import com.caldatec.android.dialog.MainHideOrReportDialog;
import com.caldatec.android.entity.GallerySerializer;
import com.caldatec.android.entity.LikeCreateSerializer;
import com.caldatec.android.entity.LikeSerializer;
import com.caldatec.android.entity.PlayerInfo;
import com.caldatec.android.entity.PlayerSerializer;
import com.caldatec.android.entity.ShopSerializer;
import com.caldatec.android.entity.UserInfoSerializer;
import com.caldatec.android.entity.UserSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.DateTimeUtil;
import com.caldatec.android.utils.DensityUtil;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.ObjectUtils;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout whose children come from mine_all_item. One instance can be bound again to
 * another post, so setPlayerSerializer empties the image grid and sets the avatar slots and
 * listeners again on each call.
 */
public class MainItemLayout extends LinearLayout {
    /**
     * Root returned by inflate. The layout is inflated with this as root and attached, so inflate
     * returns this item itself, and the listener set on view in setPlayerSerializer covers taps on
     * the whole item that child views don't consume.
     */
    private View view;
    private CircleImageView ivUserPic;//用户头像
    private TextView tvUserName;//用户昵称
    private TextView tvUserAddress;//地点
    private TextView tvUserPay;//帮我
    private ImageView ivGender;//性别
    private TextView tvUserMessage;//描述
    private GridLayout glCrowdPic;//图片
    private ImageView ivMoreItem;//更多
    /**
     * Ten fixed avatar slots. Slot n shows the nth entry of list, and its click handler passes
     * index n-1 to getPlayerInfo.
     */
    private CircleImageView ivPay1;//头像
    private CircleImageView ivPay2;
    private CircleImageView ivPay3;
    private CircleImageView ivPay4;
    private CircleImageView ivPay5;
    private CircleImageView ivPay6;
    private CircleImageView ivPay7;
    private CircleImageView ivPay8;
    private CircleImageView ivPay9;
    private CircleImageView ivPay10;
    private TextView tvPayedPercent;//百分比
    private TextView tvPayedAcquire;//获得金额
    private TextView tvLeftTime;//发表时间
    private HorizontalProgressBarWithNumber pbPayUser;//进度条
    private ImageView ivThumb;//鼓励
    private TextView tvThumbNumber;//数量
    private ImageView ivLeaveMessage;//留言
    private TextView tvLeaveMessage;//留言数量
    private TextView tvStates;//状态
    private TextView tvFans;//粉丝
    /**
     * Kept as an Activity rather than a plain Context because the item starts activities, calls
     * overridePendingTransition and builds the report dialog from it.
     */
    private Activity mContext;
    /**
     * Backers as delivered in the current post, before expansion by getPeer().
     */
    private List<PlayerInfo> playerInfos;//玩家
    /**
     * Backers expanded by getPeer(), one entry per avatar slot. It is rebuilt on each bind and
     * read by getPlayerInfo when a slot is tapped, so it belongs to the post bound last.
     */
    private List<PlayerInfo> list;
    private TextView tvDistance;
    //格式化
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * A new dialog is created on every tap of the more icon; this field holds the last one shown.
     */
    private MainHideOrReportDialog mainHideOrReportDialog;
    /**
     * Reused buffer that the dialog code fills with the display size before it computes the dialog
     * window size.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public MainItemLayout(Activity context) {
        // Only an Activity constructor exists, so this view is built in code; LayoutInflater
        // cannot create it from XML, which needs a (Context, AttributeSet) constructor.
        super(context);
        //加载布局文件
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mine_all_item, this);
        this.mContext = context;

        //初始化组件
        init(view);
    }

    /**
     * Caches the child views by id. It must run before setPlayerSerializer, which uses these
     * fields without null checks, and each cast assumes the layout declares that exact view type.
     */
    private void init(View view) {
        ivUserPic = (CircleImageView) view.findViewById(R.id.iv_user_pic);//用户头像
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name);//用户昵称
        tvUserAddress = (TextView) view.findViewById(R.id.tv_user_address);//地点
        tvUserPay = (TextView) view.findViewById(R.id.tv_user_pay);//帮我
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        ivGender = (ImageView) view.findViewById(R.id.iv_gender);//性别
        tvUserMessage = (TextView) view.findViewById(R.id.tv_user_message);//描述
        ivMoreItem = (ImageView) view.findViewById(R.id.iv_more_item);//更多
        glCrowdPic = (GridLayout) view.findViewById(R.id.gl_crowd_pic);//图片
        ivPay1 = (CircleImageView) view.findViewById(R.id.iv_pay1);//头像
        ivPay2 = (CircleImageView) view.findViewById(R.id.iv_pay2);
        ivPay3 = (CircleImageView) view.findViewById(R.id.iv_pay3);
        ivPay4 = (CircleImageView) view.findViewById(R.id.iv_pay4);
        ivPay5 = (CircleImageView) view.findViewById(R.id.iv_pay5);
        ivPay6 = (CircleImageView) view.findViewById(R.id.iv_pay6);
        ivPay7 = (CircleImageView) view.findViewById(R.id.iv_pay7);
        ivPay8 = (CircleImageView) view.findViewById(R.id.iv_pay8);
        ivPay9 = (CircleImageView) view.findViewById(R.id.iv_pay9);
        ivPay10 = (CircleImageView) view.findViewById(R.id.iv_pay10);
        tvPayedPercent = (TextView) view.findViewById(R.id.tv_payed_percent);//百分比
        tvPayedAcquire = (TextView) view.findViewById(R.id.tv_payed_acquire);//获得金额
        tvLeftTime = (TextView) view.findViewById(R.id.tv_left_time);//发表时间
        pbPayUser = (HorizontalProgressBarWithNumber) view.findViewById(R.id.pb_pay_user);//进度条
        ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);//鼓励
        tvThumbNumber = (TextView) view.findViewById(R.id.tv_thumb_number);//数量
        ivLeaveMessage = (ImageView) view.findViewById(R.id.iv_leave_message);//留言
        tvLeaveMessage = (TextView) view.findViewById(R.id.tv_leave_message);//留言数量
        tvStates = (TextView) view.findViewById(R.id.tv_states);//状态
        tvFans = (TextView) view.findViewById(R.id.tv_fans);//粉丝
    }

    /**
     * Fills the item from one post, and each listener set here captures this post. Order matters
     * in two places: the grid is emptied before new pictures are added, so child indexes start at
     * 0, and list is rebuilt before the avatar listeners that read it are set.
     */
    public void setPlayerSerializer(final PlayerSerializer playerSerializer) {
        //跳转到众筹详情
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post detail screen receives the post id under the extra key ID.
                int playInfoId = playerSerializer.getId();
                Intent intent = new Intent(mContext, PayDetailActivity.class);
                intent.putExtra("ID", playInfoId);
                mContext.startActivity(intent);
            }
        });

        // These nested objects are read without checks, so every post bound here must carry an
        // organizer with userinfo, a shop, a gallery list and a like object; only the player list
        // may be null or empty.
        UserSerializer userSerializer = playerSerializer.getOrganizer();
        ShopSerializer shopSerializer = playerSerializer.getShop();
        UserInfoSerializer userInfoSerializer = userSerializer.getUserinfo();
        final List<GallerySerializer> gallerySerializers = playerSerializer.getGallery();
        playerInfos = playerSerializer.getPlayer();
        final LikeSerializer likeSerializer = playerSerializer.getLike();

        if (playerSerializer != null) {
            //头像
            ImageUtil.setImage(StringUtils.getThumbPath(mContext,userSerializer.getUserinfo().getAvatar(), 120), R.drawable.user_default, ivUserPic);
            ivUserPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The releated value 自己 marks the current user's own post. Their avatar then
                    // opens MyDetailActivity instead of PlayerInfoActivity, and the same test
                    // hides the more icon further down. Both screens receive the organizer's
                    // username.
                    if(playerSerializer.getReleated().equals("自己")){
                        intent.setClass(mContext,MyDetailActivity.class);
                    }else{
                        intent.setClass(mContext,PlayerInfoActivity.class);
                    }
                    intent.putExtra("username",playerSerializer.getOrganizer().getUsername());
                    mContext.startActivity(intent);
                }
            });

            //昵称
            tvUserName.setText(userSerializer.getNickname());

            //店名
            String payAddress;
            // isStatus picks the phrasing: true gives 我在 followed by the shop name, false gives
            // 我要去 followed by it. Either way the text contains the name, which getLink searches
            // for to place its span.
            if (playerSerializer.isStatus()) {
                payAddress = String.format("我在  %s", shopSerializer.getName());

            } else {
                payAddress = String.format("我要去  %s", shopSerializer.getName());
            }
            tvUserAddress.setText(getLink(payAddress, shopSerializer.getName(), shopSerializer));
            // LinkMovementMethod routes touches on the TextView to the ClickableSpan. Without it
            // the shop name is drawn as a link, but tapping it does nothing.
            tvUserAddress.setMovementMethod(LinkMovementMethod.getInstance());

            //性别
            if (userInfoSerializer.getGender().equals("M")) {
                ivGender.setImageResource(R.drawable.male_image);
            } else if (userInfoSerializer.getGender().equals("F")) {
                ivGender.setImageResource(R.drawable.femal_image);
            }

            //距离
            tvDistance.setText(String.format("%skm", df.format(playerSerializer.getDistance() / 1000d)));
            // The target divided by 20 is shown as the amount asked for, and divided by 10 as the
            // coupon value, both with two decimals: a target of 200 reads 帮我众筹10.00元，得20.00元优惠卷.
            // The distance above is getDistance() divided by 1000, so 1234 shows 1.23km.
            tvUserPay.setText(String.format("帮我众筹%s元，得%s元优惠卷",
                    df.format(playerSerializer.getTarget() / 20d),
                    df.format(playerSerializer.getTarget() / 10d)));

            //举报 判断是否是自己的内容
            if(!playerSerializer.getReleated().equals("自己")){
                ivMoreItem.setVisibility(VISIBLE);
            }else {
                ivMoreItem.setVisibility(GONE);
            }
            // Each tap builds a new hide/report dialog from the post id as a string and the type
            // crowd, cancelable by back or by an outside touch.
            ivMoreItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainHideOrReportDialog = new MainHideOrReportDialog(mContext, R.style.DialogStyleBottom,String.valueOf(playerSerializer.getId()),"crowd");
                    mainHideOrReportDialog.setCancelable(true);
                    mainHideOrReportDialog.setCanceledOnTouchOutside(true);
                    mainHideOrReportDialog.show();
                    // The window is sized after show(): three quarters of the screen width and a
                    // fifth of its height, so a 1080 by 1920 display gives an 810 by 384 pixel
                    // dialog. It is centered over a transparent window background and uses
                    // DeleteImageDialogAnimStyle for its animation.
                    Window window = mainHideOrReportDialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    lp.width = displayMetrics.widthPixels * 3 / 4;
                    lp.height = displayMetrics.heightPixels / 5;
                    window.setAttributes(lp);
                    window.setGravity(Gravity.CENTER);
                    window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
                }
            });

            //描述
            if (StringUtils.isNotBlank(playerSerializer.getShare())) {
                tvUserMessage.setText(playerSerializer.getShare());
                tvUserMessage.setVisibility(VISIBLE);
            } else {
                // Blank share text hides the description with GONE, so it takes no space instead
                // of leaving an empty line.
                tvUserMessage.setVisibility(GONE);
            }

            //图片 分享诉求图片
            int gallerySize = gallerySerializers.size();
            // imageUrls keeps gallery order, so the 1-based place_number sent to
            // FullscreenActivity matches the tapped picture's position in this array.
            final String[] imageUrls = new String[gallerySerializers.size()];
            for (int i = 0; i < gallerySerializers.size(); i++) {
                imageUrls[i] = gallerySerializers.get(i).getImage();
            }
            // One intent is shared by all image click handlers of this bind. Each handler sets
            // place_number just before starting it, which overwrites the value an earlier tap
            // left.
            final Intent intent = new Intent(mContext, FullscreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("image_urls", imageUrls);
            intent.putExtras(bundle);
            // No images hides the grid. One image is shown alone at its own aspect ratio. Two or
            // more go into the grid through setImageView. A reused item first drops the images of
            // its previous post and shows the grid again.
            glCrowdPic.removeAllViews();
            if (gallerySize > 0) {
                glCrowdPic.setVisibility(VISIBLE);
            }
            switch (gallerySize) {
                case 0:
                    glCrowdPic.setVisibility(GONE);
                    break;
                case 1:
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The longer side is fixed at the screen width divided by 1.5, and the other
                    // side keeps the picture's ratio. On a 1080 px wide screen an 800 by 600
                    // picture becomes 720 by 540, and a 600 by 800 one becomes 540 by 720. Equal
                    // sides take the else branch and give 720 by 720. FIT_XY then stretches the
                    // bitmap to exactly that box.
                    int picWidth = gallerySerializers.get(0).getWidth();
                    int picHeight = gallerySerializers.get(0).getHeight();
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    if (picWidth > picHeight) {
                        layoutParams.width = (int) (DensityUtil.getScreenWidthPix(mContext) / 1.5f);
                        layoutParams.height = (int) ((float) picHeight / picWidth * layoutParams.width);
                    } else {
                        layoutParams.height = (int) (DensityUtil.getScreenWidthPix(mContext) / 1.5f);
                        layoutParams.width = (int) ((float) picWidth / picHeight * layoutParams.height);
                    }
                    layoutParams.setMargins(0, DensityUtil.dip2px(getContext(), 5), 0,
                            DensityUtil.dip2px(getContext(), 5));
                    imageView.setLayoutParams(layoutParams);
                    // The single picture is loaded from a thumbnail path built with size 200, with
                    // pay_place_default as the placeholder drawable.
                    ImageUtil.setImage(StringUtils.getThumbPath(mContext,gallerySerializers.get(0).getImage(), 200), R.drawable.pay_place_default, imageView);
                    glCrowdPic.addView(imageView);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intent.putExtra("place_number", 1);
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(android.R.anim.fade_in,
                                    android.R.anim.fade_out);
                        }
                    });
                    break;
                default:
                    // getChildAt(i) finds the view just added, because the grid was emptied above
                    // and children are indexed in the order they were added.
                    for (int i = 0; i < gallerySerializers.size(); i++) {
                        // Grid pictures use CENTER_CROP to fill the cell that setImageView sizes,
                        // so pictures of any ratio fill their cells evenly.
                        ImageView iv = new ImageView(getContext());
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        setImageView(iv, gallerySerializers.get(i).getImage());
                        glCrowdPic.addView(iv);
                        // finalI copies the loop index for the anonymous listener, so tapping cell
                        // i opens the viewer at place_number i + 1.
                        final int finalI = i;
                        glCrowdPic.getChildAt(i).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent.putExtra("place_number", finalI + 1);
                                mContext.startActivity(intent);
                                mContext.overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            }
                        });
                    }
            }

            //众筹用户头像
            list = new ArrayList<>();
            // Backers are walked from last to first, and each is added getPeer() times. Players [A
            // with peer 2, B with peer 1] give list [B, A, A], and a peer of 0 or less adds no
            // entry.
            if (playerInfos != null&&playerInfos.size()>0) {
                for (int i = playerInfos.size()-1; i >= 0; i--) {
                    for (int j = 0; j < playerInfos.get(i).getPeer(); j++) {
                        list.add(playerInfos.get(i));
                    }
                }
            }
            if (list != null && list.size() > 0) {
                // list.size() picks how many leading slots get a real avatar; the slots after
                // them, up to the tenth, get player_default_image. A size of 3 fills slots 1 to 3
                // and resets slots 4 to 10.
                switch (list.size()) {
                    case 1:
                        // Each avatar is loaded from a thumbnail path of the backer's avatar built
                        // with size 100.
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        ivPay2.setImageResource(R.drawable.player_default_image);
                        ivPay3.setImageResource(R.drawable.player_default_image);
                        ivPay4.setImageResource(R.drawable.player_default_image);
                        ivPay5.setImageResource(R.drawable.player_default_image);
                        ivPay6.setImageResource(R.drawable.player_default_image);
                        ivPay7.setImageResource(R.drawable.player_default_image);
                        ivPay8.setImageResource(R.drawable.player_default_image);
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 2:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        ivPay3.setImageResource(R.drawable.player_default_image);
                        ivPay4.setImageResource(R.drawable.player_default_image);
                        ivPay5.setImageResource(R.drawable.player_default_image);
                        ivPay6.setImageResource(R.drawable.player_default_image);
                        ivPay7.setImageResource(R.drawable.player_default_image);
                        ivPay8.setImageResource(R.drawable.player_default_image);
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 3:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        ivPay4.setImageResource(R.drawable.player_default_image);
                        ivPay5.setImageResource(R.drawable.player_default_image);
                        ivPay6.setImageResource(R.drawable.player_default_image);
                        ivPay7.setImageResource(R.drawable.player_default_image);
                        ivPay8.setImageResource(R.drawable.player_default_image);
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 4:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        setPayHelperImage(ivPay4, StringUtils.getThumbPath(mContext,list.get(3).getAvatar(), 100));
                        ivPay5.setImageResource(R.drawable.player_default_image);
                        ivPay6.setImageResource(R.drawable.player_default_image);
                        ivPay7.setImageResource(R.drawable.player_default_image);
                        ivPay8.setImageResource(R.drawable.player_default_image);
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 5:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        setPayHelperImage(ivPay4, StringUtils.getThumbPath(mContext,list.get(3).getAvatar(), 100));
                        setPayHelperImage(ivPay5, StringUtils.getThumbPath(mContext,list.get(4).getAvatar(), 100));
                        ivPay6.setImageResource(R.drawable.player_default_image);
                        ivPay7.setImageResource(R.drawable.player_default_image);
                        ivPay8.setImageResource(R.drawable.player_default_image);
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 6:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        setPayHelperImage(ivPay4, StringUtils.getThumbPath(mContext,list.get(3).getAvatar(), 100));
                        setPayHelperImage(ivPay5, StringUtils.getThumbPath(mContext,list.get(4).getAvatar(), 100));
                        setPayHelperImage(ivPay6, StringUtils.getThumbPath(mContext,list.get(5).getAvatar(), 100));
                        ivPay7.setImageResource(R.drawable.player_default_image);
                        ivPay8.setImageResource(R.drawable.player_default_image);
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 7:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        setPayHelperImage(ivPay4, StringUtils.getThumbPath(mContext,list.get(3).getAvatar(), 100));
                        setPayHelperImage(ivPay5, StringUtils.getThumbPath(mContext,list.get(4).getAvatar(), 100));
                        setPayHelperImage(ivPay6, StringUtils.getThumbPath(mContext,list.get(5).getAvatar(), 100));
                        setPayHelperImage(ivPay7, StringUtils.getThumbPath(mContext,list.get(6).getAvatar(), 100));
                        ivPay8.setImageResource(R.drawable.player_default_image);
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 8:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        setPayHelperImage(ivPay4, StringUtils.getThumbPath(mContext,list.get(3).getAvatar(), 100));
                        setPayHelperImage(ivPay5, StringUtils.getThumbPath(mContext,list.get(4).getAvatar(), 100));
                        setPayHelperImage(ivPay6, StringUtils.getThumbPath(mContext,list.get(5).getAvatar(), 100));
                        setPayHelperImage(ivPay7, StringUtils.getThumbPath(mContext,list.get(6).getAvatar(), 100));
                        setPayHelperImage(ivPay8, StringUtils.getThumbPath(mContext,list.get(7).getAvatar(), 100));
                        ivPay9.setImageResource(R.drawable.player_default_image);
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 9:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        setPayHelperImage(ivPay4, StringUtils.getThumbPath(mContext,list.get(3).getAvatar(), 100));
                        setPayHelperImage(ivPay5, StringUtils.getThumbPath(mContext,list.get(4).getAvatar(), 100));
                        setPayHelperImage(ivPay6, StringUtils.getThumbPath(mContext,list.get(5).getAvatar(), 100));
                        setPayHelperImage(ivPay7, StringUtils.getThumbPath(mContext,list.get(6).getAvatar(), 100));
                        setPayHelperImage(ivPay8, StringUtils.getThumbPath(mContext,list.get(7).getAvatar(), 100));
                        setPayHelperImage(ivPay9, StringUtils.getThumbPath(mContext,list.get(8).getAvatar(), 100));
                        ivPay10.setImageResource(R.drawable.player_default_image);
                        break;
                    case 10:
                        setPayHelperImage(ivPay1, StringUtils.getThumbPath(mContext,list.get(0).getAvatar(), 100));
                        setPayHelperImage(ivPay2, StringUtils.getThumbPath(mContext,list.get(1).getAvatar(), 100));
                        setPayHelperImage(ivPay3, StringUtils.getThumbPath(mContext,list.get(2).getAvatar(), 100));
                        setPayHelperImage(ivPay4, StringUtils.getThumbPath(mContext,list.get(3).getAvatar(), 100));
                        setPayHelperImage(ivPay5, StringUtils.getThumbPath(mContext,list.get(4).getAvatar(), 100));
                        setPayHelperImage(ivPay6, StringUtils.getThumbPath(mContext,list.get(5).getAvatar(), 100));
                        setPayHelperImage(ivPay7, StringUtils.getThumbPath(mContext,list.get(6).getAvatar(), 100));
                        setPayHelperImage(ivPay8, StringUtils.getThumbPath(mContext,list.get(7).getAvatar(), 100));
                        setPayHelperImage(ivPay9, StringUtils.getThumbPath(mContext,list.get(8).getAvatar(), 100));
                        setPayHelperImage(ivPay10, StringUtils.getThumbPath(mContext,list.get(9).getAvatar(), 100));
                        break;
                }
            } else {
                // No backers: all ten slots show the placeholder.
                ivPay1.setImageResource(R.drawable.player_default_image);
                ivPay2.setImageResource(R.drawable.player_default_image);
                ivPay3.setImageResource(R.drawable.player_default_image);
                ivPay4.setImageResource(R.drawable.player_default_image);
                ivPay5.setImageResource(R.drawable.player_default_image);
                ivPay6.setImageResource(R.drawable.player_default_image);
                ivPay7.setImageResource(R.drawable.player_default_image);
                ivPay8.setImageResource(R.drawable.player_default_image);
                ivPay9.setImageResource(R.drawable.player_default_image);
                ivPay10.setImageResource(R.drawable.player_default_image);
            }

            //跳转到众筹用户详情
            ivPay1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 0);
                }
            });
            ivPay2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 1);
                }
            });
            ivPay3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 2);
                }
            });
            ivPay4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 3);
                }
            });
            ivPay5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 4);
                }
            });
            ivPay6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 5);
                }
            });
            ivPay7.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 6);
                }
            });
            ivPay8.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 7);
                }
            });
            ivPay9.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 8);
                }
            });
            ivPay10.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(playerSerializer, 9);
                }
            });

            //进度条百分比
            pbPayUser.setProgress(playerSerializer.getCurrent());
            //已达到与已获得
            String percentNumber;
            String payedPriceNumber;
            String percent;
            String payedPrice;
            // A 0 is appended to getCurrent before the percent sign, so a current of 3 shows 30%.
            // The amount is current times target over 20, so current 3 with target 200 shows
            // ￥30.00. The progress bar above receives getCurrent unchanged.
            if (playerSerializer.getCurrent() > 0) {
                percentNumber = String.format("%s%s",
                        playerSerializer.getCurrent(), "0%");
                payedPriceNumber = String.format("%s%s",
                        "￥", df.format((float) playerSerializer.getCurrent() *
                                (float) playerSerializer.getTarget() / 20));
                // %n puts the label on a second line. percentNumber is the first line alone, and
                // setColor colors only that part black.
                percent = String.format("%s%s%n%s",
                        playerSerializer.getCurrent(), "0%", "已达到");
                payedPrice = String.format("%s%s%n%s",
                        "￥", df.format((float) playerSerializer.getCurrent() *
                                (float) playerSerializer.getTarget() / 20), "已获得");
            } else {
                // A current of zero or less shows the literal 0% and ￥0, without the two-decimal
                // format.
                percentNumber = String.format("%s%s",
                        0, "%");
                payedPriceNumber = String.format("%s%s",
                        "￥", 0);
                percent = String.format("%s%s%n%s",
                        0, "%", "已达到");
                payedPrice = String.format("%s%s%n%s",
                        "￥", 0, "已获得");
            }
            tvPayedPercent.setText(setColor(percent, percentNumber));
            tvPayedAcquire.setText(setColor(payedPrice, payedPriceNumber));

            //设置发表时间
            String gapTimeNumber = DateTimeUtil.ShowDiffTime(playerSerializer.getCreated(),
                    playerSerializer.getNow(), "yyyy-MM-dd HH:mm:ss");
            // The elapsed text from ShowDiffTime, computed from created and now with the given
            // pattern, is the first line and is colored by setColor; the label 发表时间 follows on a
            // second line.
            String gapTime = String.format("%s%n%s", gapTimeNumber, "发表时间");
            tvLeftTime.setText(setColor(gapTime, gapTimeNumber));

            //设置是否点赞状态
            ivThumb.setTag(String.format("thumb%s", ivThumb.getId()));
            if (ivThumb.getTag() != null && ivThumb.getTag().toString().trim().
                    equals(String.format("thumb%s", ivThumb.getId()))) {
                tvThumbNumber.setText(String.valueOf(likeSerializer.getCount()));
                // A liked post shows the encourage_thumb icon with the oranger count color;
                // otherwise it shows the default icon and the sexual_background color.
                if (likeSerializer.isLike()) {
                    ivThumb.setImageResource(R.drawable.encourage_thumb);
                    tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.oranger));
                } else {
                    ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                    tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.sexual_background));
                }
            }
            // A tap updates the UI at once. It reads the displayed count, adds or subtracts one,
            // and writes that count and the flipped flag back to the post's LikeSerializer, so
            // rebinding the same post object shows the new state. It then calls setLikeStatus with
            // the post id. The count text must stay a plain integer, or Integer.valueOf throws
            // NumberFormatException.
            ivThumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeSerializer.isLike()) {
                        tvThumbNumber.setText(String.valueOf(
                                Integer.valueOf(tvThumbNumber.getText().toString()) - 1));
                        likeSerializer.setCount(Integer.valueOf(tvThumbNumber.getText().toString()));
                        ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                        likeSerializer.setLike(false);
                        tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.sexual_background));
                    } else {
                        tvThumbNumber.setText(String.valueOf(
                                Integer.valueOf(tvThumbNumber.getText().toString()) + 1));
                        likeSerializer.setCount(Integer.valueOf(tvThumbNumber.getText().toString()));
                        ivThumb.setImageResource(R.drawable.encourage_thumb);
                        likeSerializer.setLike(true);
                        tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.oranger));
                    }
                    // The request is given the tag SET LIKE STATUS: and a VolleyErrorListener
                    // built on mContext. Its success listener is empty, so the local state set
                    // above is not changed by the response.
                    NetService.getInstance("SET LIKE STATUS:",new VolleyErrorListener(mContext)).
                            setLikeStatus(mContext, String.valueOf(playerSerializer.getId()), new Response.Listener<LikeCreateSerializer>() {
                                @Override
                                public void onResponse(LikeCreateSerializer likeCreateSerializer) {
                                }
                            });
                }
            });
            //监听鼓励图与数量
            tvThumbNumber.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeSerializer.isLike()) {
                        tvThumbNumber.setText(String.valueOf(
                                Integer.valueOf(tvThumbNumber.getText().toString()) - 1));
                        likeSerializer.setCount(Integer.valueOf(tvThumbNumber.getText().toString()));
                        ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                        likeSerializer.setLike(false);
                    } else {
                        tvThumbNumber.setText(String.valueOf(
                                Integer.valueOf(tvThumbNumber.getText().toString()) + 1));
                        likeSerializer.setCount(Integer.valueOf(tvThumbNumber.getText().toString()));
                        ivThumb.setImageResource(R.drawable.encourage_thumb);
                        likeSerializer.setLike(true);
                    }
                    NetService.getInstance("SET LIKE STATUS:",new VolleyErrorListener(mContext)).
                            setLikeStatus(mContext, String.valueOf(playerSerializer.getId()), new Response.Listener<LikeCreateSerializer>() {
                                @Override
                                public void onResponse(LikeCreateSerializer likeCreateSerializer) {
                                }
                            });
                }
            });
            //关注
            tvFans.setText(playerSerializer.getReleated());

            //设置留言
            tvLeaveMessage.setText(playerSerializer.getComment());

            //设置众筹状态
            if (playerSerializer.getState().equals("crowding")) {
                tvStates.setText("进行中");
            } else {
                tvStates.setText("已完成");
            }
            tvStates.setVisibility(GONE);
        }
    }

    /**
     * Sizes a grid cell through DensityUtil.setViewLayoutParams with 3. It then loads the
     * thumbnail path built from the screen width minus 25 dp in pixels, used as both width and
     * height, with 5 as the last argument to getThumbPath, and pay_place_default as the
     * placeholder.
     */
    private void setImageView(ImageView imageView, String placePath) {
        DensityUtil.setViewLayoutParams(imageView, 3);
        int width = (int) ((float) getScreenWidthPix(view.getContext()) -
                DensityUtil.dip2px(view.getContext(), 25));
        int height = (int) ((float) getScreenWidthPix(view.getContext()) -
                DensityUtil.dip2px(view.getContext(), 25));
        ImageUtil.setImage(StringUtils.getThumbPath(mContext,placePath, width, height, 5), R.drawable.pay_place_default, imageView);
    }

    /**
     * 获取屏幕宽度（像素）
     *
     * @param context 上下文对象
     */
    public static int getScreenWidthPix(Context context) {
        // Width in pixels for the current orientation, read from the resources' DisplayMetrics, so
        // no WindowManager call is needed.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Stores the avatar path as the view's tag, then loads it with player_default_image as the
     * placeholder.
     */
    private void setPayHelperImage(CircleImageView view, String payHelperImage) {
        view.setTag(payHelperImage);
        if (view.getTag() != null && ObjectUtils.isEquals(view.getTag().toString(), payHelperImage)) {
            ImageUtil.setImage(payHelperImage, R.drawable.player_default_image, view);
        }
    }

    //店名点击跳转到店铺详情
    private SpannableString getLink(String str, final String shopName, final ShopSerializer shopSerializer) {
        // The span covers the first occurrence of shopName. In the text 我在, two spaces and the
        // name, start is 4 (two characters and two spaces) and end is start plus the name length.
        int start = str.indexOf(shopName);
        int end = start + shopName.length();
        SpannableString spStr = new SpannableString(str);
        // The ClickableSpan opens shop details with the shop id under shop_id and the name under
        // SHOP_NAME. Its updateDrawState paints the link with the background color and turns off
        // the default underline.
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, ShopDetailsActivity.class);
                intent.putExtra("shop_id", shopSerializer.getId());
                intent.putExtra("SHOP_NAME", shopSerializer.getName());
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.background));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A male_color foreground span and a 15 dp absolute size span cover the same range. dip2px
        // converts the size first, because AbsoluteSizeSpan(int) takes pixels.
        spStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.male_color)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 15)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    //进行部分颜色设置
    private SpannableString setColor(String str, String part) {
        // Same rule as getLink: the highlighted part must occur in str, or the -1 start makes
        // setSpan fail. part is any substring to color black.
        int start = str.indexOf(part);
        // Example: for str 30%, a line break and 已达到, with part 30%, start is 0 and end is 3, so
        // only the number is colored.
        int end = start + part.length();
        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spStr;
    }

    /**
     * slot is the avatar slot index (0 to 9), not a server id. It indexes the expanded list,
     * so a player repeated by getPeer() opens the same profile from each of their slots.
     */
    private void getPlayerInfo(PlayerSerializer playerSerializer, int slot) {
        // The logged-in user's name is read from SharedPreferences under username and compared
        // with the tapped backer's username, which decides between the user's own detail screen
        // and another player's profile.
        String username = (String) SharedPreferencesUtils.getParam(mContext, "username", "");

        // Slots with no matching list entry (slot + 1 greater than the list size) do nothing
        // when clicked, so the placeholder avatars are not clickable in effect.
        if (list != null && !list.isEmpty() && slot + 1 <= list.size()) {
            Intent intent = new Intent();
            //判断是否是自己
            if (list.get(slot).getUsername().equals(username)) {
                intent.setClass(mContext, MyDetailActivity.class);
            } else {
                intent.setClass(mContext, PlayerInfoActivity.class);
            }
            // Both screens take the backer's username under the extra key username, the same key
            // the organizer avatar handler uses.
            intent.putExtra("username", list.get(slot).getUsername());
            mContext.startActivity(intent);
        }
    }
}
