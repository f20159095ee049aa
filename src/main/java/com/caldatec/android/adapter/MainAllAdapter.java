/*
 * Binds one crowdfunding post per list row. Each row shows the organizer and shop, a photo grid,
 * up to ten helper avatars, progress figures, the posting time and a like toggle. The adapter
 * keeps its own copy of the PlayerSerializer rows, replaced through updateResponseList. getView
 * recycles row views through a ViewHolder and, on every bind, rewrites each view and click
 * listener, so a recycled row never keeps the previous post's handlers. Clicks open detail,
 * profile, shop or fullscreen-gallery activities. A like tap changes the shown count and the row's
 * LikeSerializer first, then sends the new state through NetService. The field username is
 * refreshed during each bind and read later by getPlayerInfo when a helper avatar is tapped.
 */
package com.caldatec.android.adapter;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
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
import com.caldatec.android.view.CircleImageView;
import com.caldatec.android.view.HorizontalProgressBarWithNumber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainAllAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows. Every method indexes into it by list position. It is
     * created here and only ever cleared and refilled, so it is never null.
     * LinkedList.get(position) walks the list, so each lookup costs time in proportion to the
     * position.
     */
    private List<PlayerSerializer> playerSerializers = new LinkedList<>();
    /**
     * Formats with exactly two decimals and at least one integer digit, without grouping: 1234.5
     * becomes "1234.50" and 0.5 becomes "0.50". It is used for the distance, both amounts in the
     * pay line, and the collected sum.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Kept as an Activity, not a plain Context, because the gallery clicks call
     * overridePendingTransition, which only Activity has.
     */
    private Activity mContext;
    /**
     * One reusable buffer, refilled with the current display size each time the more-menu dialog
     * opens.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Holds the dialog most recently opened from any row; each tap on a more icon replaces it with
     * a new instance.
     */
    private MainHideOrReportDialog mainHideOrReportDialog;
    /**
     * Reloaded from shared preferences on every getView. getPlayerInfo compares helper usernames
     * against it, so it holds whatever was stored at the most recent bind.
     */
    private String username;

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not show until updateResponseList is called. A null or empty argument leaves the adapter
     * with no rows.
     */
    public MainAllAdapter(Activity context, List<PlayerSerializer> playerSerializerList) {
        this.mContext = context;
        if (playerSerializerList != null && !playerSerializerList.isEmpty()) {
            this.playerSerializers.addAll(playerSerializerList);
        }
    }

    /**
     * Replaces the rows; an empty list (a filter nobody fits, the last crowd hidden) leaves none.
     */
    public void updateResponseList(List<PlayerSerializer> playerSerializerList) {
        this.playerSerializers.clear();
        // A null argument is treated like an empty one: the old rows are already cleared, so the
        // list ends up empty instead of throwing.
        if (playerSerializerList != null) {
            this.playerSerializers.addAll(playerSerializerList);
        }
        // Without this call the ListView would keep the old row count and could index past the new
        // list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes straight from the internal list; the null branch cannot trigger because
        // the field is assigned at construction.
        return playerSerializers != null ? playerSerializers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder viewHolder;
        // A fresh row is inflated once and its child views are looked up into a ViewHolder stored
        // as the tag. Later binds of that view skip the findViewById calls.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.mine_all_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivUserPic = (ImageView) v.findViewById(R.id.iv_user_pic);
            viewHolder.tvUserName = (TextView) v.findViewById(R.id.tv_user_name);
            viewHolder.tvUserAddress = (TextView) v.findViewById(R.id.tv_user_address);
            viewHolder.tvUserPay = (TextView) v.findViewById(R.id.tv_user_pay);
            viewHolder.tvDistance = (TextView) v.findViewById(R.id.tv_distance);
            viewHolder.ivGender = (ImageView) v.findViewById(R.id.iv_gender);
            viewHolder.tvUserMessage = (TextView) v.findViewById(R.id.tv_user_message);
            viewHolder.ivMoreItem = (ImageView) v.findViewById(R.id.iv_more_item);
            viewHolder.gridLayout = (GridLayout) v.findViewById(R.id.gl_crowd_pic);
            viewHolder.ivPay1 = (CircleImageView) v.findViewById(R.id.iv_pay1);
            viewHolder.ivPay2 = (CircleImageView) v.findViewById(R.id.iv_pay2);
            viewHolder.ivPay3 = (CircleImageView) v.findViewById(R.id.iv_pay3);
            viewHolder.ivPay4 = (CircleImageView) v.findViewById(R.id.iv_pay4);
            viewHolder.ivPay5 = (CircleImageView) v.findViewById(R.id.iv_pay5);
            viewHolder.ivPay6 = (CircleImageView) v.findViewById(R.id.iv_pay6);
            viewHolder.ivPay7 = (CircleImageView) v.findViewById(R.id.iv_pay7);
            viewHolder.ivPay8 = (CircleImageView) v.findViewById(R.id.iv_pay8);
            viewHolder.ivPay9 = (CircleImageView) v.findViewById(R.id.iv_pay9);
            viewHolder.ivPay10 = (CircleImageView) v.findViewById(R.id.iv_pay10);
            viewHolder.tvPayedPercent = (TextView) v.findViewById(R.id.tv_payed_percent);
            viewHolder.tvPayedAcquire = (TextView) v.findViewById(R.id.tv_payed_acquire);
            viewHolder.tvLeftTime = (TextView) v.findViewById(R.id.tv_left_time);
            viewHolder.pbPayUser = (HorizontalProgressBarWithNumber) v.findViewById(R.id.pb_pay_user);
            viewHolder.ivThumb = (ImageView) v.findViewById(R.id.iv_thumb);
            viewHolder.tvThumbNumber = (TextView) v.findViewById(R.id.tv_thumb_number);
            viewHolder.ivLeaveMessage = (ImageView) v.findViewById(R.id.iv_leave_message);
            viewHolder.tvLeaveMessage = (TextView) v.findViewById(R.id.tv_leave_message);
            viewHolder.tvStates = (TextView) v.findViewById(R.id.tv_states);
            viewHolder.tvFans = (TextView) v.findViewById(R.id.tv_fans);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // The listeners below capture this object, so a later click acts on the post that was
        // bound here, not on whatever sits at position when the click happens.
        final PlayerSerializer playerSerializer = playerSerializers.get(position);
        // Tapping anywhere on the row not taken by a child listener opens the post's detail
        // screen, keyed by the post id under "ID".
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playInfoId = playerSerializer.getId();
                Intent intent = new Intent(mContext, PayDetailActivity.class);
                intent.putExtra("ID", playInfoId);
                mContext.startActivity(intent);
            }
        });

        // Re-read on every bind so getPlayerInfo sees the current stored login name. An empty
        // string is the default when nothing is stored.
        username = (String) SharedPreferencesUtils.getParam(mContext, "username", "");
        final UserSerializer userSerializer = playerSerializer.getOrganizer();
        ShopSerializer shopSerializer = playerSerializer.getShop();
        final UserInfoSerializer userInfoSerializer = userSerializer.getUserinfo();
        List<GallerySerializer> gallerySerializers = playerSerializer.getGallery();
        List<PlayerInfo> playerInfos = playerSerializer.getPlayer();
        final LikeSerializer likeSerializer = playerSerializer.getLike();
        // The organizer's avatar is loaded as a 120-size thumbnail path, with user_default as the
        // placeholder.
        ImageUtil.setImage(StringUtils.getThumbPath(mContext, userInfoSerializer.getAvatar(), 120), R.drawable.user_default, viewHolder.ivUserPic);
        // This listener re-reads playerSerializers.get(position) at click time instead of using
        // the captured post. The related label "自己" ("self") sends the tap to the user's own
        // detail page; any other label opens the organizer's public profile.
        viewHolder.ivUserPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (playerSerializers.get(position).getReleated().equals("自己")) {
                    intent.setClass(mContext, MyDetailActivity.class);
                } else {
                    intent.setClass(mContext, PlayerInfoActivity.class);
                }
                intent.putExtra("username", playerSerializers.get(position).getOrganizer().getUsername());
                mContext.startActivity(intent);
            }
        });
        viewHolder.tvUserName.setText(userSerializer.getNickname());
        String payAddress;
        if (playerSerializer.isStatus()) {
            payAddress = String.format("我在  %s", shopSerializer.getName());
        } else {
            payAddress = String.format("我要去  %s", shopSerializer.getName());
        }

        // getLink turns the shop-name part of the sentence into a clickable span.
        // LinkMovementMethod is needed for a TextView to deliver taps to a ClickableSpan.
        viewHolder.tvUserAddress.setText(getLink(payAddress, shopSerializer.getName(), shopSerializer));
        viewHolder.tvUserAddress.setMovementMethod(LinkMovementMethod.getInstance());
        // Only the exact strings "M" and "F" change the gender icon.
        if (userInfoSerializer.getGender().equals("M")) {
            viewHolder.ivGender.setImageResource(R.drawable.male_image);
        } else if (userInfoSerializer.getGender().equals("F")) {
            viewHolder.ivGender.setImageResource(R.drawable.femal_image);
        }
        // The distance is divided by 1000 and shown with two decimals plus "km". For example, a
        // distance of 2500.0 displays as "2.50km".
        viewHolder.tvDistance.setText(String.format("%skm", df.format(playerSerializer.getDistance() / 1000)));
        // Both figures come from the target: one twentieth is the amount asked for, and one tenth
        // is the coupon offered. For example, a target of 200 gives "帮我众筹10.00元，得20.00元优惠卷" ("help
        // me raise 10.00 yuan, get a 20.00 yuan coupon").
        viewHolder.tvUserPay.setText(String.format("帮我众筹%s元，得%s元优惠卷", df.format(playerSerializer.getTarget() / 20.0), df.format(playerSerializer.getTarget() / 10.0)));
        // The hide-or-report menu icon appears only on posts whose related label is not "自己", so
        // users cannot report their own posts from here.
        if (!playerSerializer.getReleated().equals("自己")) {
            viewHolder.ivMoreItem.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMoreItem.setVisibility(View.GONE);
        }
        v.setVisibility(View.VISIBLE);
        // Opens a bottom-styled dialog for this post id with the kind "crowd". show() is called
        // before the window is resized, and the size is then set to three quarters of the screen
        // width and one fifth of its height. On a 1080x1920 display that is 810 by 384 pixels.
        viewHolder.ivMoreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainHideOrReportDialog = new MainHideOrReportDialog(mContext, R.style.DialogStyleBottom, String.valueOf(playerSerializer.getId()), "crowd");
                mainHideOrReportDialog.setCancelable(true);
                mainHideOrReportDialog.setCanceledOnTouchOutside(true);
                mainHideOrReportDialog.show();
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
        viewHolder.tvUserMessage.setText(playerSerializer.getShare());
        // Every gallery URL goes into the array handed to the fullscreen viewer, even when only
        // six thumbnails are drawn below. That way the viewer can page through all of them.
        int gallerySize = gallerySerializers.size();
        String[] imageUrls = new String[gallerySize];
        for (int i = 0; i < gallerySize; i++) {
            imageUrls[i] = gallerySerializers.get(i).getImage();
        }
        // One intent is shared by every thumbnail of this row. Each click overwrites
        // "place_number" with its own 1-based index just before starting the activity.
        final Intent intent = new Intent(mContext, FullscreenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("image_urls", imageUrls);
        intent.putExtras(bundle);
        // A recycled row still holds the previous post's thumbnails, so they are removed before
        // new ones are added.
        if (viewHolder.gridLayout != null) {
            viewHolder.gridLayout.removeAllViews();
        }
        if (gallerySize > 0) {
            viewHolder.gridLayout.setVisibility(View.VISIBLE);
        }
        // With no photos the grid is hidden, so it takes no space. One photo gets a single large
        // view sized to its aspect ratio. Two or more photos fill a grid with cropped tiles.
        switch (gallerySize) {
            case 0:
                viewHolder.gridLayout.setVisibility(View.GONE);
                break;

            case 1:
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                int picWidth = gallerySerializers.get(0).getWidth();
                int picHeight = gallerySerializers.get(0).getHeight();
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                // The longer side of the photo is scaled to two thirds of the screen width and the
                // other side keeps the ratio. On a 1080-pixel screen, an 800x400 photo becomes
                // 720x360 and a 400x800 photo becomes 360x720. A square photo takes the else
                // branch.
                if (picWidth > picHeight) {
                    layoutParams.width = (int) (DensityUtil.getScreenWidthPix(mContext) / 1.5F);
                    layoutParams.height = (int) ((float) picHeight / picWidth * layoutParams.width);
                } else {
                    layoutParams.height = (int) (DensityUtil.getScreenWidthPix(mContext) / 1.5F);
                    layoutParams.width = (int) ((float) picWidth / picHeight * layoutParams.height);
                }
                layoutParams.setMargins(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
                imageView.setLayoutParams(layoutParams);
                // The single photo is loaded as a 200-size thumbnail, with pay_place_default shown
                // until it arrives.
                ImageUtil.setImage(StringUtils.getThumbPath(mContext, gallerySerializers.get(0).getImage(), 200), R.drawable.pay_place_default, imageView);
                viewHolder.gridLayout.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("place_number", 1);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                break;

            // At most the first six photos get a tile; the loop still walks the rest but adds
            // nothing for them.
            default:
                for (int i = 0; i < gallerySerializers.size(); i++) {
                    if (i < 6) {
                        ImageView iv = new ImageView(mContext);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        setImageView(iv, gallerySerializers.get(i).getImage());
                        viewHolder.gridLayout.addView(iv);
                        final int finalI = i;
                        // getChildAt(i) is the tile added just above, because the grid was emptied
                        // before this loop and tiles are added in order. The click passes i + 1,
                        // so the fullscreen viewer receives 1-based positions.
                        viewHolder.gridLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.putExtra("place_number", finalI + 1);
                                mContext.startActivity(intent);
                                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                    }
                }
                break;
        }
        // Expands the helpers into one entry per share: players are read from last to first, and
        // each is repeated getPeer() times. For example, [A with peer 2, B with peer 1] becomes
        // [B, A, A]. The list size then drives the avatar slots, the progress and both amounts.
        final List<PlayerInfo> list = new ArrayList<>();
        if (playerInfos != null && playerInfos.size() > 0) {
            for (int i = playerInfos.size() - 1; i >= 0; i--) {
                for (int j = 0; j < playerInfos.get(i).getPeer(); j++) {
                    list.add(playerInfos.get(i));
                }
            }
        }
        // Slot k shows the avatar of list entry k, and the slots past the list's size get the
        // default image. The cases cover sizes one to ten; with an empty list all ten slots show
        // the default.
        if (!list.isEmpty()) {
            switch (list.size()) {
                case 1:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    viewHolder.ivPay2.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay3.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay4.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay5.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 2:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    viewHolder.ivPay3.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay4.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay5.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 3:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    viewHolder.ivPay4.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay5.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 4:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3).getAvatar(), 100));
                    viewHolder.ivPay5.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 5:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4).getAvatar(), 100));
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 6:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5).getAvatar(), 100));
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 7:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6).getAvatar(), 100));
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 8:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay8, StringUtils.getThumbPath(mContext, list.get(7).getAvatar(), 100));
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 9:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay8, StringUtils.getThumbPath(mContext, list.get(7).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay9, StringUtils.getThumbPath(mContext, list.get(8).getAvatar(), 100));
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 10:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay8, StringUtils.getThumbPath(mContext, list.get(7).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay9, StringUtils.getThumbPath(mContext, list.get(8).getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay10, StringUtils.getThumbPath(mContext, list.get(9).getAvatar(), 100));
                    break;
            }
        } else {
            viewHolder.ivPay1.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay2.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay3.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay4.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay5.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
            viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
        }
        // Each slot passes its fixed index into the expanded list. getPlayerInfo ignores an index
        // at or past the list's size, so tapping a default slot does nothing.
        viewHolder.ivPay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 0);
            }
        });
        viewHolder.ivPay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 1);
            }
        });
        viewHolder.ivPay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 2);
            }
        });
        viewHolder.ivPay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 3);
            }
        });
        viewHolder.ivPay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 4);
            }
        });
        viewHolder.ivPay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 5);
            }
        });
        viewHolder.ivPay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 6);
            }
        });
        viewHolder.ivPay8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 7);
            }
        });
        viewHolder.ivPay9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 8);
            }
        });
        viewHolder.ivPay10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayerInfo(list, 9);
            }
        });
        // The progress value is the number of shares, the same count used for the percentages
        // below.
        viewHolder.pbPayUser.setProgress(list.size());
        String percentNumber, percent, payedPrice, payedPriceNumber;
        // The percentage is the share count followed by the literal "0%", so each share counts as
        // ten percent: 3 shares give "30%". The amount is shares times target / 20. For example, 3
        // shares on a target of 200 give "￥30.00". Each full text is the number, a line separator
        // and a label: "已达到" ("reached") or "已获得" ("obtained").
        if (!list.isEmpty()) {
            percentNumber = String.format("%s%s", list.size(), "0%");
            payedPriceNumber = String.format("%s%s", "￥", df.format((float) list.size() * (float) playerSerializer.getTarget() / 20));
            percent = String.format("%s%s%n%s", list.size(), "0%", "已达到");
            payedPrice = String.format("%s%s%n%s", "￥", df.format((float) list.size() * (float) playerSerializer.getTarget() / 20), "已获得");
        } else {
            percentNumber = String.format("%s%s", 0, "%");
            payedPriceNumber = String.format("%s%s", "￥", 0);
            percent = String.format("%s%s%n%s", 0, "%", "已达到");
            payedPrice = String.format("%s%s%n%s", "￥", 0, "已获得");
        }
        // setProgressBar colors only the number part of each two-line text; the label under it
        // keeps the TextView's own color.
        viewHolder.tvPayedPercent.setText(setProgressBar(percent, percentNumber));
        viewHolder.tvPayedAcquire.setText(setProgressBar(payedPrice, payedPriceNumber));

        // DateTimeUtil receives the created and now timestamps with the pattern "yyyy-MM-dd
        // HH:mm:ss" and returns the text shown above the label "发表时间" ("posted time"). setColor
        // then highlights that returned part.
        String gapTimeNumber = DateTimeUtil.ShowDiffTime(playerSerializer.getCreated(), playerSerializer.getNow(), "yyyy-MM-dd HH:mm:ss");
        String gapTime = String.format("%s%n%s", gapTimeNumber, "发表时间");
        viewHolder.tvLeftTime.setText(setColor(gapTime, gapTimeNumber));
        // The thumb icon is tagged with its row position right before the check below reads the
        // tag back. The like count and icon state are then bound from the post's LikeSerializer.
        viewHolder.ivThumb.setTag(String.format("thumb%s", position));
        if (viewHolder.ivThumb.getTag() != null && !viewHolder.ivThumb.getTag().toString().trim().equals("")) {
            if (viewHolder.ivThumb.getTag().toString().trim().equals(String.format("thumb%s", position))) {
                viewHolder.tvThumbNumber.setText(String.valueOf(likeSerializer.getCount()));
                // A liked post shows the filled thumb with an orange count, and an unliked post
                // shows the default thumb in the other color.
                if (likeSerializer.isLike()) {
                    viewHolder.ivThumb.setImageResource(R.drawable.encourage_thumb);
                    viewHolder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.oranger));
                } else {
                    viewHolder.ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                    viewHolder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.sexual_background));
                }
            }
        }
        // A final alias of the holder, so the anonymous click listeners can reach the row's views.
        final ViewHolder holder = viewHolder;
        // The toggle is optimistic: the displayed count moves by one, and the new number and liked
        // flag are written back into the LikeSerializer. A rebind of this row then shows the same
        // state. Only then does it send setLikeStatus for the post id. The response listener is
        // empty, so the local state stays as toggled whatever the server returns. A count of 5 on
        // an unliked post becomes 6 and liked.
        viewHolder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeSerializer.isLike()) {
                    // The new count is parsed back from the TextView's text, so that text must
                    // hold a plain integer, as set during binding.
                    holder.tvThumbNumber.setText(String.valueOf(Integer.valueOf(holder.tvThumbNumber.getText().toString()) - 1));
                    likeSerializer.setCount(Integer.valueOf(holder.tvThumbNumber.getText().toString()));
                    holder.ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                    likeSerializer.setLike(false);
                    holder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.sexual_background));
                } else {
                    holder.tvThumbNumber.setText(String.valueOf(Integer.valueOf(holder.tvThumbNumber.getText().toString()) + 1));
                    likeSerializer.setCount(Integer.valueOf(holder.tvThumbNumber.getText().toString()));
                    holder.ivThumb.setImageResource(R.drawable.encourage_thumb);
                    likeSerializer.setLike(true);
                    holder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.oranger));
                }
                NetService.getInstance("SET LIKE STATUS:", new VolleyErrorListener(mContext)).setLikeStatus(mContext, String.valueOf(playerSerializer.getId()), new Response.Listener<LikeCreateSerializer>() {
                            @Override
                            public void onResponse(LikeCreateSerializer response) {

                            }
                        }
                );
            }
        });
        // Tapping the count runs the same toggle and request as the thumb icon, but leaves the
        // count's text color as it was.
        viewHolder.tvThumbNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeSerializer.isLike()) {
                    holder.tvThumbNumber.setText(String.valueOf(Integer.valueOf(holder.tvThumbNumber.getText().toString()) - 1));
                    likeSerializer.setCount(Integer.valueOf(holder.tvThumbNumber.getText().toString()));
                    holder.ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                    likeSerializer.setLike(false);
                } else {
                    holder.tvThumbNumber.setText(String.valueOf(Integer.valueOf(holder.tvThumbNumber.getText().toString()) + 1));
                    likeSerializer.setCount(Integer.valueOf(holder.tvThumbNumber.getText().toString()));
                    holder.ivThumb.setImageResource(R.drawable.encourage_thumb);
                    likeSerializer.setLike(true);
                }
                NetService.getInstance("SET LIKE STATUS:", new VolleyErrorListener(mContext)).setLikeStatus(mContext, String.valueOf(playerSerializer.getId()), new Response.Listener<LikeCreateSerializer>() {
                            @Override
                            public void onResponse(LikeCreateSerializer response) {

                            }
                        }
                );
            }
        });
        // Shows the related label and the comment text taken straight from the post.
        viewHolder.tvFans.setText(playerSerializer.getReleated());
        viewHolder.tvLeaveMessage.setText(playerSerializer.getComment());
        // Only the state "crowding" maps to "进行中" ("in progress"); any other state maps to "已完成"
        // ("completed"). The label is then hidden on the next line, so the text is set but not
        // shown.
        if (playerSerializer.getState().equals("crowding")) {
            viewHolder.tvStates.setText("进行中");
        } else {
            viewHolder.tvStates.setText("已完成");
        }
        viewHolder.tvStates.setVisibility(View.GONE);
        return v;
    }

    /**
     * Tags the tile with its URL, lets DensityUtil size it with the argument 3, and loads a
     * 200-size thumbnail with pay_place_default as the placeholder. The tag check compares against
     * the value just set.
     */
    private void setImageView(ImageView imageView, String placePath) {
        imageView.setTag(placePath);
        DensityUtil.setViewLayoutParams(imageView, 3);
        if (imageView.getTag() != null) {
            if (imageView.getTag().equals(placePath)) {
                ImageUtil.setImage(StringUtils.getThumbPath(mContext, placePath, 200), R.drawable.pay_place_default, imageView);
            }
        }
    }

    /**
     * Loads an avatar that is already a thumbnail path, since callers pass it through
     * StringUtils.getThumbPath with size 100. The URL is stored as the view's tag before loading.
     */
    private void setPayHelperImage(CircleImageView view, String payHelperImage) {
        view.setTag(payHelperImage);
        if (view.getTag() != null) {
            if (ObjectUtils.isEquals(view.getTag(), payHelperImage)) {
                ImageUtil.setImage(payHelperImage, R.drawable.pay_place_default, view);
            }
        }
    }

    /**
     * @param str       原始文本
     * @param shopName    要显示成链接的部分
     */
    private SpannableString getLink(String str, final String shopName, final ShopSerializer shopSerializer) {
        int start = str.indexOf(shopName);
        int end = start + shopName.length();
        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(
                new ClickableSpan() {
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
                },
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span's inclusive end means text typed right after the name would take on the color.
        // The two other spans use exclusive ends.
        spStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.male_color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 15)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    /**
     * Colors black the first occurrence of value inside str. With "30%" + line separator + "已达到"
     * and value "30%", the range is 0 to 3, so only the number turns black. The value sits at the
     * start of each text it is used on, so indexOf returns 0 there.
     */
    private SpannableString setProgressBar(String str, final String value) {
        int start = str.indexOf(value);
        int end = start + value.length();
        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    /**
     * Same as setProgressBar, but for the time text, using an exclusive-inclusive span over the
     * first occurrence of strTime.
     */
    private SpannableString setColor(String str, final String strTime) {
        int start = str.indexOf(strTime);
        int end = start + strTime.length();
        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spStr;
    }

    /**
     * Caches the child views of one inflated row, stored as the row view's tag. getView fills it
     * once per inflation and reuses it on later binds of that view. The ten avatar fields line up
     * with indexes 0 to 9 of the expanded helper list.
     */
    class ViewHolder {
        ImageView ivUserPic, ivThumb, ivGender, ivLeaveMessage;
        TextView tvUserName, tvDistance, tvUserAddress, tvUserPay, tvUserMessage, tvPayedAcquire, tvPayedPercent, tvLeftTime, tvThumbNumber, tvFans, tvLeaveMessage, tvStates;
        HorizontalProgressBarWithNumber pbPayUser;
        ImageView ivMoreItem;
        GridLayout gridLayout;
        CircleImageView ivPay1, ivPay2, ivPay3, ivPay4, ivPay5, ivPay6, ivPay7, ivPay8, ivPay9, ivPay10;
    }

    /**
     * index points into the expanded list built in getView. A helper repeated
     * over several slots opens the same profile from each. A name equal to the stored username
     * opens the user's own page.
     */
    private void getPlayerInfo(List<PlayerInfo> list, int index) {
        // The guard makes an empty list, or a slot index past the expanded list's length, a no-op.
        // For example, with 3 entries a tap on the fifth slot (index 4) starts nothing.
        if (list != null && !list.isEmpty() && index < list.size()) {
            Intent intent = new Intent();
            if (list.get(index).getUsername().equals(username)) {
                intent.setClass(mContext, MyDetailActivity.class);
                intent.putExtra("username", username);
            } else {
                intent.setClass(mContext, PlayerInfoActivity.class);
                intent.putExtra("username", list.get(index).getUsername());
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns the stored row at position without any bounds check. A position outside 0 to
     * getCount() - 1 throws IndexOutOfBoundsException from the list.
     */
    public PlayerSerializer getOnePlayInfo(int position){
        return playerSerializers.get(position);
    }

}
