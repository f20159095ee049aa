/*
 * Binds a list of pay-help entries to list rows, one entry per row. Each row shows the organizer's
 * avatar, name, tag, a link to the shop, a photo grid, up to ten helper avatar slots, a progress
 * and amount summary, a like toggle and the latest comments. getView reads only from the adapter's
 * own copy of the entries and writes into a ViewHolder cached on each inflated row. Each bind also
 * starts two NetService requests, one for the names of users who liked the entry and one for its
 * comments, and their callbacks fill that same holder later. updateResponseList swaps in new
 * entries and asks the list to redraw.
 */
package com.caldatec.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.activity.FullscreenActivity;
import com.caldatec.android.activity.HelpPayActivity;
import com.caldatec.android.activity.MyDetailActivity;
import com.caldatec.android.activity.PlayerInfoActivity;
import com.caldatec.android.activity.ShopDetailsActivity;
import com.caldatec.android.dialog.SoftkeyboardDialog;
import com.caldatec.android.entity.CommentSerializer;
import com.caldatec.android.entity.GallerySerializer;
import com.caldatec.android.entity.LikeCreateSerializer;
import com.caldatec.android.entity.LikeSerializer;
import com.caldatec.android.entity.LikeShortResponse;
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
import com.caldatec.android.view.LeaveMessageLayout;
import com.caldatec.android.view.MessageNumberLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * List adapter whose rows are built from the PlayerSerializer entries it holds; getItem and
 * getItemId carry no data, so callers work with positions only.
 */
public class PayDetailAdapter extends BaseAdapter {

    /**
     * Held as an Activity rather than a plain Context because the photo click handlers call
     * overridePendingTransition, and every click in a row starts an activity from it.
     */
    private Activity mContext;

    /**
     * The adapter's own list, filled by copying, so later changes to a caller's list are not seen
     * until updateResponseList is called with it.
     */
    private List<PlayerSerializer> playerSerializers;
    /**
     * Overwritten on every bind with the helper list of the row being bound. getView copies it
     * into a local list right away, so click handlers never read this field.
     */
    private List<PlayerInfo> playerInfos = new LinkedList<>();
    /**
     * Formats amounts and distances with at least one integer digit and exactly two decimals, for
     * example 1.5 becomes "1.50" and 0.3456 becomes "0.35".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Reassigned by each getView call to the row being bound; nothing else reads it.
     */
    private View v;
    /**
     * Never changed in this class, so every row asks for page 1 of its comments.
     */
    private int page = 1;

    /**
     * Passed as the first argument of NetService.getInstance for the like and comment requests.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * A null list gives an adapter with no rows instead of failing.
     */
    public PayDetailAdapter(Activity context, List<PlayerSerializer> playerSerializers) {
        this.playerSerializers = new LinkedList<>();
        mContext = context;
        if (playerSerializers != null) {
            this.playerSerializers.addAll(playerSerializers);
        }
    }

    @Override
    public int getCount() {
        // The constructor always creates playerSerializers, so the count is simply the number of
        // entries held.
        return playerSerializers != null ? playerSerializers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads entries straight from playerSerializers.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Builds or reuses a row, then resets every part that a recycled row could still show from an
     * earlier entry: tag, photo grid, helper slots, pay button and thumb state. Listeners are
     * replaced on each bind so that they capture this position's data. The two network calls at
     * the end fill the liker names and the comments asynchronously into this row's holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        v = convertView;
        final ViewHolder viewHolder;
        // A null convertView means a fresh row: it is inflated, its views are looked up once, and
        // the holder is stored as the row's tag so that a reused row skips the lookups.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.pay_detail_iteam, null);
            viewHolder = new ViewHolder();
            viewHolder.ivUserPic = (CircleImageView) v.findViewById(R.id.iv_pay_user_pic);
            viewHolder.tvUserName = (TextView) v.findViewById(R.id.tv_pay_user_name);
            viewHolder.tvUserAddress = (TextView) v.findViewById(R.id.tv_pay_user_address);
            viewHolder.tvUserPay = (TextView) v.findViewById(R.id.tv_pay_number_info);
            viewHolder.tvDistance = (TextView) v.findViewById(R.id.tv_pay_distance);
            viewHolder.ivGender = (ImageView) v.findViewById(R.id.iv_pay_gender);
            viewHolder.tvUserMessage = (TextView) v.findViewById(R.id.tv_pay_user_message);
            viewHolder.tvUserBrief = (TextView) v.findViewById(R.id.tv_pay_detail_user_brief);
            viewHolder.tvUserTag = (TextView) v.findViewById(R.id.tv_pay_detail_user_tag);
            viewHolder.gridLayout = (GridLayout) v.findViewById(R.id.gl_crowd_pic);
            viewHolder.ivPay1 = (CircleImageView) v.findViewById(R.id.iv_pay_pay1);
            viewHolder.ivPay2 = (CircleImageView) v.findViewById(R.id.iv_pay_pay2);
            viewHolder.ivPay3 = (CircleImageView) v.findViewById(R.id.iv_pay_pay3);
            viewHolder.ivPay4 = (CircleImageView) v.findViewById(R.id.iv_pay_pay4);
            viewHolder.ivPay5 = (CircleImageView) v.findViewById(R.id.iv_pay_pay5);
            viewHolder.ivPay6 = (CircleImageView) v.findViewById(R.id.iv_pay_pay6);
            viewHolder.ivPay7 = (CircleImageView) v.findViewById(R.id.iv_pay_pay7);
            viewHolder.ivPay8 = (CircleImageView) v.findViewById(R.id.iv_pay_pay8);
            viewHolder.ivPay9 = (CircleImageView) v.findViewById(R.id.iv_pay_pay9);
            viewHolder.ivPay10 = (CircleImageView) v.findViewById(R.id.iv_pay_pay10);
            viewHolder.tvPayedPercent = (TextView) v.findViewById(R.id.tv_paye_percent);
            viewHolder.tvPayedAcquire = (TextView) v.findViewById(R.id.tv_paye_acquire);
            viewHolder.tvLeftTime = (TextView) v.findViewById(R.id.tv_right_time);
            viewHolder.pbPayUser = (HorizontalProgressBarWithNumber) v.findViewById(R.id.pb_pay_progress);

            viewHolder.ivThumb = (ImageView) v.findViewById(R.id.iv_pay_thumb);
            viewHolder.tvThumbNumber = (TextView) v.findViewById(R.id.tv_pay_thumb_number);
            viewHolder.ivLeaveMessage = (ImageView) v.findViewById(R.id.iv_pay_leave_message);
            viewHolder.tvLeaveMessage = (TextView) v.findViewById(R.id.tv_pay_leave_message);
            viewHolder.rlBtnPay = (LinearLayout) v.findViewById(R.id.rl_btn_pay);
            viewHolder.tvHelPay = (TextView) v.findViewById(R.id.tv_help_pay);
            viewHolder.tvEncouragedUser = (TextView) v.findViewById(R.id.tv_encouraged_user);
            viewHolder.llLeaveMessage = (LinearLayout) v.findViewById(R.id.ll_leave_message);
            viewHolder.llMessage = (RelativeLayout) v.findViewById(R.id.ll_message);
            viewHolder.rlThumb = (RelativeLayout) v.findViewById(R.id.rl_thumb);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // playerInfos is a field, so it holds the value of the row bound last. releated goes with
        // this row's holder to the comment callbacks.
        final PlayerSerializer playerSerializer = playerSerializers.get(position);
        final UserSerializer userSerializer = playerSerializer.getOrganizer();
        final ShopSerializer shopSerializer = playerSerializer.getShop();
        final UserInfoSerializer userInfoSerializer = userSerializer.getUserinfo();
        final List<GallerySerializer> gallerySerializers = playerSerializer.getGallery();
        playerInfos = playerSerializer.getPlayer();
        final LikeSerializer likeSerializer = playerSerializer.getLike();
        final String releated = playerSerializer.getReleated();
        //pic

        ImageUtil.setImage(StringUtils.getThumbPath(mContext, userSerializer.getUserinfo()
                .getAvatar(), 120), R.drawable.user_default,
                viewHolder.ivUserPic);
        // The click handler reads the entry again through position at click time instead of using
        // the captured locals.
        viewHolder.ivUserPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // An entry whose releated value is "自己" opens MyDetailActivity; any other value
                // opens PlayerInfoActivity. Both receive the organizer's username.
                if (playerSerializers.get(position).getReleated().equals("自己")) {

                    intent.setClass(mContext, MyDetailActivity.class);
                } else {
                    intent.setClass(mContext, PlayerInfoActivity.class);
                }

                intent.putExtra("username", playerSerializers.get(position).getOrganizer().getUsername());
                mContext.startActivity(intent);
            }
        });
        viewHolder.tvUserBrief.setText(userInfoSerializer.getBrief());
        // Only the first tag is shown, and only when the array is non-empty and that tag is not
        // blank; otherwise a recycled row hides the tag of its previous entry.
        viewHolder.tvUserTag.setVisibility(View.GONE);
        if ((userInfoSerializer.getTags() != null) && !(userInfoSerializer.getTags().length == 0)) {
            if (!StringUtils.isBlank(userInfoSerializer.getTags()[0])) {
                viewHolder.tvUserTag.setText(userInfoSerializer.getTags()[0]);
                viewHolder.tvUserTag.setVisibility(View.VISIBLE);
            }
        }
        //user name

        viewHolder.tvUserName.setText(userSerializer.getNickname());

        //user address
        String payAddress;
        // The entry's status flag only chooses which of the two sentence prefixes goes before the
        // shop name.
        if (playerSerializer.isStatus()) {
            payAddress = String.format("我在 %s", shopSerializer.getName());
        } else {
            payAddress = String.format("我要去 %s", shopSerializer.getName());
        }
        // getLink turns the shop-name part of the sentence into a tappable, coloured and enlarged
        // link.
        viewHolder.tvUserAddress.setText(getLink(payAddress, shopSerializer.getName(), shopSerializer));
        // Without LinkMovementMethod, the ClickableSpan inside the text would not receive taps.
        viewHolder.tvUserAddress.setMovementMethod(LinkMovementMethod.getInstance());
        //user gender
        if (userInfoSerializer.getGender().equals("M")) {
            viewHolder.ivGender.setImageResource(R.drawable.male_image);
        } else if (userInfoSerializer.getGender().equals("F")) {
            viewHolder.ivGender.setImageResource(R.drawable.femal_image);
        }
        // distance and pay amount

        viewHolder.tvDistance.setText(String.format("%skm", df.format(Double.valueOf(playerSerializer.getDistance()) / 1000)));
        // Kept in a final local so that the pay button's listener can use it.
        final double mTarget = playerSerializer.getTarget();
        // The first amount is target/20 and the second is target/10; a target of 200 shows 10.00
        // and 20.00.
        viewHolder.tvUserPay.setText(String.format("帮我众筹%s元,得%s元优惠券", df.format(Double.valueOf(mTarget) / 20),
                df.format(Double.valueOf(mTarget) / 10)));
        viewHolder.tvUserMessage.setText(playerSerializer.getShare());
        // The photo count chooses the layout: 0 hides the grid, 1 shows a single large picture,
        // and 2 or more add one cropped thumbnail each.
        final int number = gallerySerializers.size();
        final String[] imageUrls;
        imageUrls = new String[number];
        for (int i = 0; i < number; i++) {
            imageUrls[i] = gallerySerializers.get(i).getImage();
        }
        // One Intent per bind is shared by every photo of the row. It carries all photo URLs, and
        // each click sets place_number before starting the activity.
        Intent intent = new Intent(mContext, FullscreenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("image_urls", imageUrls);
        intent.putExtras(bundle);
        // Recycled rows still hold the photos of the previous entry, so the grid is emptied before
        // the new ones are added, and shown again if an entry without photos hid it.
        if (viewHolder.gridLayout != null) {
            viewHolder.gridLayout.removeAllViews();
        }
        if (number > 0) {
            viewHolder.gridLayout.setVisibility(View.VISIBLE);
        }
        switch (number) {
            case 0:
                viewHolder.gridLayout.setVisibility(View.GONE);
                break;
            case 1:
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The single picture keeps its aspect ratio, and its longer side is screen width /
                // 1.5.
                int picWidth = gallerySerializers.get(0).getWidth();
                int picHeight = gallerySerializers.get(0).getHeight();
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                // Landscape example: screen 1080, picture 800x600 gives width 720 and height 0.75
                // * 720 = 540. Square and portrait pictures take the else branch and fix the
                // height instead.
                if (picWidth > picHeight) {
                    layoutParams.width = (int) (DensityUtil.getScreenWidthPix(mContext) / 1.5f);
                    layoutParams.height = (int) ((float) picHeight / picWidth *
                            layoutParams.width);
                } else {
                    layoutParams.height = (int) (DensityUtil.getScreenWidthPix(mContext) / 1.5f);
                    layoutParams.width = (int) ((float) picWidth / picHeight *
                            layoutParams.height);
                }
                // 5dp of space above and below the single picture.
                layoutParams.setMargins(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil
                        .dip2px(mContext, 5));
                imageView.setLayoutParams(layoutParams);
                // Loads a 200-sized thumbnail path and shows the pay_place_default drawable until
                // it arrives.
                ImageUtil.setImage(StringUtils.getThumbPath(mContext, gallerySerializers.get(0).getImage(), 200),
                        R.drawable.pay_place_default, imageView);
                viewHolder.gridLayout.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // place_number is 1-based: the single picture is number 1.
                        intent.putExtra("place_number", 1);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(android.R
                                .anim.fade_in, android.R.anim.fade_out);
                    }
                });
                break;
            // Two or more photos: each gets its own ImageView, sized and loaded by setImageView.
            default:
                for (int i = 0; i < gallerySerializers.size(); i++) {
                    final ImageView iv = new ImageView(mContext);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    setImageView(iv, gallerySerializers.get(i).getImage());
                    viewHolder.gridLayout.addView(iv);
                    final int finalI = i;
                    // The grid was emptied before this loop, so child i is the view just added for
                    // photo i.
                    viewHolder.gridLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finalI + 1 turns the 0-based loop index into the 1-based
                            // place_number, so the third photo sends 3.
                            intent.putExtra("place_number", finalI + 1);
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(android.R.anim
                                    .fade_in, android.R.anim.fade_out);
                        }
                    });
                }
                break;

        }
        //user icon
        final List<PlayerInfo> list = new ArrayList<>();
        // One list item per funded slot. Each PlayerInfo is repeated getPeer() times, and the
        // players are walked from last to first. Players [A with peer 2, B with peer 1] give [B,
        // A, A], which fills slots 1 to 3.
        if (playerInfos != null && playerInfos.size() > 0) {
            for (int i = playerInfos.size() - 1; i >= 0; i--) {
                for (int j = 0; j < playerInfos.get(i).getPeer(); j++) {
                    list.add(playerInfos.get(i));
                }
            }
        }
        if (list != null && list.size() > 0) {
            // Each case fills the first n slots with avatar images and resets the remaining slots
            // to player_default_image, so a recycled row loses its earlier avatars.
            switch (list.size()) {
                case 1:
                    // The avatar path goes through getThumbPath at size 100 before loading.
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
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
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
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
                    setPayHelperImage(viewHolder.ivPay1, list.get(0)
                            .getAvatar());
                    setPayHelperImage(viewHolder.ivPay2, list.get(1)
                            .getAvatar());
                    setPayHelperImage(viewHolder.ivPay3, list.get(2)
                            .getAvatar());
                    viewHolder.ivPay4.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay5.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 4:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3)
                            .getAvatar(), 100));
                    viewHolder.ivPay5.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 5:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4)
                            .getAvatar(), 100));
                    viewHolder.ivPay6.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 6:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5)
                            .getAvatar(), 100));
                    viewHolder.ivPay7.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 7:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6)
                            .getAvatar(), 100));
                    viewHolder.ivPay8.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 8:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay8, StringUtils.getThumbPath(mContext, list.get(7)
                            .getAvatar(), 100));
                    viewHolder.ivPay9.setImageResource(R.drawable.player_default_image);
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 9:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay8, StringUtils.getThumbPath(mContext, list.get(7)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay9, StringUtils.getThumbPath(mContext, list.get(8)
                            .getAvatar(), 100));
                    viewHolder.ivPay10.setImageResource(R.drawable.player_default_image);
                    break;
                case 10:
                    setPayHelperImage(viewHolder.ivPay1, StringUtils.getThumbPath(mContext, list.get(0)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay2, StringUtils.getThumbPath(mContext, list.get(1)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay3, StringUtils.getThumbPath(mContext, list.get(2)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay4, StringUtils.getThumbPath(mContext, list.get(3)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay5, StringUtils.getThumbPath(mContext, list.get(4)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay6, StringUtils.getThumbPath(mContext, list.get(5)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay7, StringUtils.getThumbPath(mContext, list.get(6)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay8, StringUtils.getThumbPath(mContext, list.get(7)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay9, StringUtils.getThumbPath(mContext, list.get(8)
                            .getAvatar(), 100));
                    setPayHelperImage(viewHolder.ivPay10, StringUtils.getThumbPath(mContext, list.get(9)
                            .getAvatar(), 100));
                    break;
            }
        } else {
            // No helpers: all ten slots go back to the default image.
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
        // Ten filled slots, or the state "finished", disables the pay button and switches it to
        // the grey completed look; any other entry gets the button of the layout back.
        if (playerSerializer.getCurrent() == 10 || playerSerializer.getState().equals("finished")) {
            viewHolder.rlBtnPay.setClickable(false);
            viewHolder.rlBtnPay.setEnabled(false);
            viewHolder.rlBtnPay.setBackgroundColor(mContext.getResources().getColor(R.color.gray_background));
            viewHolder.tvHelPay.setText("已完成众筹");
            viewHolder.tvHelPay.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        } else {
            viewHolder.rlBtnPay.setEnabled(true);
            viewHolder.rlBtnPay.setBackgroundColor(mContext.getResources().getColor(R.color.background));
            viewHolder.tvHelPay.setText("帮TA众筹");
            viewHolder.tvHelPay.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // On the user's own entry, marked by releated "自己", the pay button is hidden whatever
        // state the lines above set.
        if (playerSerializer.getReleated().equals("自己")) {

            viewHolder.rlBtnPay.setVisibility(View.GONE);

        } else {
            viewHolder.rlBtnPay.setVisibility(View.VISIBLE);
        }
        // pay percent
        int progess;
        String percentNumber;
        String payedPriceNumber;
        String percent;
        String payedPrice;
        // The progress equals the number of filled slots, the size of the expanded list, not the
        // number of distinct players.
        progess = list.size();
        viewHolder.pbPayUser.setProgress(progess);
        if (list.size() > 0) {
            // Each slot counts as ten percent: the slot count is followed by "0%", so 3 slots give
            // "30%".
            percentNumber = String.format("%s%s", progess, "0%");
            // The collected amount is slots * target / 20. With 3 slots and a target of 200, that
            // is 3 * 200 / 20 = 30, shown as "￥30.00".
            payedPriceNumber = String.format("%s%s", "￥", df.format((float) progess * (float) playerSerializer.getTarget() /
                    20));
            // %n puts the figure and its label on separate lines; setColor later colours only the
            // figure.
            percent = String.format("%s%s%n%s", progess, "0%", "已达到");
            payedPrice = String.format("%s%s%n%s", "￥", df.format((float) progess * (float) playerSerializer.getTarget() /
                    20), "已获得");
        } else {
            // With no helpers, plain "0%" and "￥0" are shown, without the two decimal places that
            // df adds.
            percentNumber = String.format("%s%s", 0, "%");
            payedPriceNumber = String.format("%s%s", "￥", 0);
            percent = String.format("%s%s%n%s", 0, "%", "已达到");
            payedPrice = String.format("%s%s%n%s", "￥", 0, "已获得");
        }
        // setColor looks up the figure string inside the two-line text and colours that part
        // black.
        viewHolder.tvPayedPercent.setText(setColor(percent, percentNumber));
        viewHolder.tvPayedAcquire.setText(setColor(payedPrice, payedPriceNumber));
        //posted time
        String gapTimeNumber = DateTimeUtil.ShowDiffTime(playerSerializer.getCreated(), playerSerializer.getNow
                (), "yyyy-MM-dd HH:mm:ss");
        String gapTime = String.format("%s%n%s", gapTimeNumber, "发表时间");
        // The created and now values of the entry and a date pattern are passed to
        // DateTimeUtil.ShowDiffTime; the returned text is coloured black above its label.
        viewHolder.tvLeftTime.setText(setColor(gapTime, gapTimeNumber));

        //thumb
        viewHolder.ivThumb.setTag(String.format("thumb%s", position));
        if (viewHolder.ivThumb.getTag() != null && viewHolder.ivThumb.getTag().toString().trim().equals(String.format("thumb%s", position))) {
            // The count shown is the one in the entry's LikeSerializer, which the thumb click
            // handler below also updates.
            viewHolder.tvThumbNumber.setText(String.valueOf(likeSerializer.getCount()));
            //get thumb list
            this.getLikeShortList(String.valueOf(playerSerializers.get(position).getId()), viewHolder);
            // The liked state chooses the icon and the count colour: orange with the filled thumb,
            // otherwise the default thumb colour.
            if (likeSerializer.isLike()) {
                viewHolder.ivThumb.setImageResource(R.drawable.encourage_thumb);
                viewHolder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.oranger));
            } else {
                viewHolder.ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                viewHolder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.sexual_background));
            }
        }
        // The thumb toggle updates the screen and the entry's LikeSerializer before the request is
        // sent. A rebind of the same entry then shows the new state without waiting for the
        // server.
        viewHolder.rlThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new count is read back from the text view; liked with "5" shown gives "4"
                // and unliked gives "6". The same number is stored in likeSerializer.
                if (likeSerializer.isLike()) {
                    viewHolder.tvThumbNumber.setText(String.valueOf(Integer.valueOf(viewHolder.tvThumbNumber.getText()
                            .toString()) - 1));
                    likeSerializer.setCount(Integer.valueOf(viewHolder.tvThumbNumber.getText().toString()));
                    viewHolder.ivThumb.setImageResource(R.drawable.encourage_thumb_default);
                    likeSerializer.setLike(false);
                    viewHolder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.sexual_background));
                } else {
                    viewHolder.tvThumbNumber.setText(String.valueOf(Integer.valueOf(viewHolder.tvThumbNumber.getText()
                            .toString()) + 1));
                    likeSerializer.setCount(Integer.valueOf(viewHolder.tvThumbNumber.getText().toString()));
                    viewHolder.ivThumb.setImageResource(R.drawable.encourage_thumb);
                    likeSerializer.setLike(true);
                    viewHolder.tvThumbNumber.setTextColor(mContext.getResources().getColor(R.color.oranger));
                }
                //set  status respond
                NetService.getInstance("SET LIKE STATUS:", new VolleyErrorListener
                        (mContext)).setLikeStatus(mContext, String.valueOf(playerSerializer.getId()), new
                        Response.Listener<LikeCreateSerializer>() {
                            // Only a successful response triggers a refresh; it reloads the liker
                            // names for the entry at this position.
                            @Override
                            public void onResponse(LikeCreateSerializer likeCreateSerializer) {
                                getLikeShortList(String.valueOf(playerSerializers.get(position).getId()), viewHolder);
                            }
                        });
            }
        });
        //message
        viewHolder.tvLeaveMessage.setText(playerSerializer.getComment());
        // Opens SoftkeyboardDialog as an activity, passing the entry id as "crowd".
        viewHolder.llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SoftkeyboardDialog.class);
                Bundle leaveMessageBundle = new Bundle();
                i.putExtras(leaveMessageBundle);
                i.putExtra("crowd", String.valueOf(playerSerializers.get(position).getId()));
                mContext.startActivity(i);
            }
        });
        // Passes the organizer's avatar and nickname, the entry id, the per-slot price and the
        // number of slots still open to HelpPayActivity.
        viewHolder.rlBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, HelpPayActivity.class);
                i.putExtra("pay_help_user", userSerializer.getUserinfo().getAvatar());
                i.putExtra("pay_help_name", userSerializer.getNickname());
                i.putExtra("crowd", String.valueOf(playerSerializers.get(position).getId()));
                df.setMaximumFractionDigits(2);
                // pay_price is target/20, the same per-slot amount shown in the row; a target of
                // 200 sends "10.00".
                i.putExtra("pay_price", String.valueOf(df.format((Double.valueOf(mTarget) / 20))));
                // Open slots are total - current - occupy; for example 10 - 3 - 2 = 5.
                i.putExtra("can_crowd_count", playerSerializer.getTotal() -
                        playerSerializer.getCurrent() - playerSerializer.getOccupy());
                mContext.startActivity(i);
            }
        });
        //jump to the helper's detail page
        viewHolder.ivPay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot k (1-based) opens the helper at index k-1 of the expanded list.
                // getPlayerInfo ignores slots past the end of that list.
                getPlayerInfo(list, 0);
            }
        });
        viewHolder.ivPay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 1);
            }
        });
        viewHolder.ivPay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 2);
            }
        });
        viewHolder.ivPay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 3);
            }
        });
        viewHolder.ivPay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 4);
            }
        });
        viewHolder.ivPay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 5);
            }
        });
        viewHolder.ivPay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 6);
            }
        });
        viewHolder.ivPay8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 7);
            }
        });
        viewHolder.ivPay9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 8);
            }
        });
        viewHolder.ivPay10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerInfo(list, 9);
            }
        });
        // Comments are loaded on every bind. The callback clears and refills this holder's comment
        // area, and releated is passed on to each comment view.
        uploadMessageInfo(String.valueOf(page), String.valueOf(playerSerializers.get(position).getId()), viewHolder, releated);
        return v;
    }

    /**
     * Fills the row's comment area from one page of results. More than five results shows the
     * first five plus a footer with the total count; five or fewer shows all without a footer. A
     * total count of 0 leaves the area empty, and errors are only printed.
     */
    private void uploadMessageInfo(String page, final String crowd, final ViewHolder viewHolder, final String releated) {
        // The page arrives as a string and the entry id as "crowd"; the listener fills
        // viewHolder.llLeaveMessage when the response arrives.
        NetService.getInstance(TAG, new VolleyErrorListener(mContext)).getLeaveMessage(mContext, page, crowd, new Response
                .Listener<CommentSerializer>() {
            @Override
            public void onResponse(CommentSerializer commentSerializer) {
                // The area is cleared before anything is added, so a response never appends to
                // comments left from an earlier bind of this row.
                viewHolder.llLeaveMessage.removeAllViews();
                // The decision uses the total count from the response, but the loops walk
                // getResults(); a count above 0 with no results adds nothing.
                if (commentSerializer.getCount() > 0) {
                    // With 6 results, indexes 0 to 4 are shown and a footer with the total count
                    // is added. With exactly 5 results, all 5 are shown without a footer.
                    if (commentSerializer.getResults().size() > 5) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup
                                .LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Every comment view gets full width and wrap-content height, and knows
                        // the entry id and releated value.
                        for (int i = 0; i < 5; i++) {
                            LeaveMessageLayout leaveMessageLayout = new LeaveMessageLayout(mContext);
                            leaveMessageLayout.setData(commentSerializer.getResults().get(i));
                            leaveMessageLayout.setCrowd(crowd);
                            leaveMessageLayout.setReleated(releated);
                            viewHolder.llLeaveMessage.addView(leaveMessageLayout, params);
                        }

                        // The footer text includes the total count from the response, not the
                        // number of results on this page.
                        MessageNumberLayout messageNumberLayout = new MessageNumberLayout(mContext);
                        messageNumberLayout.setMessageNumber(String.format("查看全部%s条评论", commentSerializer.getCount()));
                        messageNumberLayout.setCrowd(crowd);
                        messageNumberLayout.setReleated(releated);
                        viewHolder.llLeaveMessage.addView(messageNumberLayout);
                    } else {
                        // Five or fewer results: each is added in order with its own layout
                        // params.
                        for (int i = 0; i < commentSerializer.getResults().size(); i++) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup
                                    .LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            LeaveMessageLayout leaveMessageLayout = new LeaveMessageLayout(mContext);
                            leaveMessageLayout.setData(commentSerializer.getResults().get(i));
                            leaveMessageLayout.setCrowd(crowd);
                            leaveMessageLayout.setReleated(releated);
                            viewHolder.llLeaveMessage.addView(leaveMessageLayout, params);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Shows in the row the names of users who liked an entry, joined by commas. A count of 0 clears
     * the text, and errors are only printed.
     */
    private void getLikeShortList(String crowd, final ViewHolder viewHolder) {
        // The entry id is sent as "crowd"; the callback writes only to tvEncouragedUser of the
        // holder it was given.
        NetService.getInstance(TAG, new VolleyErrorListener(mContext)).getLikeShortList
                (mContext, crowd,
                        new Response.Listener<LikeShortResponse>() {
                            @Override
                            public void onResponse(LikeShortResponse likeShortResponse) {
                                // A count above 0 joins the nicknames; otherwise the text is
                                // cleared so that a recycled row loses its old names.
                                if (likeShortResponse.getCount() > 0) {
                                    String likeName = "";
                                    // Every name is followed by a comma, so ["A","B"] builds
                                    // "A,B,".
                                    for (String name : likeShortResponse.getNickname()) {
                                        likeName += name + ",";
                                    }
                                    // Dropping the last character removes the trailing comma:
                                    // "A,B," becomes "A,B".
                                    viewHolder.tvEncouragedUser.setText(likeName.substring(0, likeName.length() - 1));
                                } else {
                                    viewHolder.tvEncouragedUser.setText("");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
    }

    /**
     * Marks the first occurrence of shopName inside str as a link to the shop's detail page,
     * styled with a fixed colour and size. getView builds str from shopName, so the name is
     * present in it.
     */
    private SpannableString getLink(String str, final String shopName, final ShopSerializer shopSerializer) {
        // The span covers exactly the shop name: for "X Café" with shop name "Café", start is 2
        // and end is 6.
        int start = str.indexOf(shopName);
        int end = start + shopName.length();
        SpannableString spStr = new SpannableString(str);
        // Tapping the name opens ShopDetailsActivity with the shop id as "shop_id".
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, ShopDetailsActivity.class);
                intent.putExtra("shop_id", shopSerializer.getId());
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in the background colour without the usual underline.
                ds.setColor(mContext.getResources().getColor(R.color.background));
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A foreground colour span over the same range is added after the clickable span.
        spStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.male_color)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The name's text size is set to 18dp, converted to pixels.
        spStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    /**
     * Replaces all entries with the given list, then redraws.
     */
    public void updateResponseList(List<PlayerSerializer> list) {
        // A null or empty list keeps the current entries, but notifyDataSetChanged still runs, so
        // this method cannot empty the adapter.
        if (list != null && !list.isEmpty()) {
            playerSerializers.clear();
            playerSerializers.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Sizes a grid thumbnail through DensityUtil with the argument 3, then loads the image at
     * 100x100 and sets the bitmap when loading completes.
     */
    private void setImageView(final ImageView imageView, String placePath) {

        // The image path is stored as the view's tag, and the check below compares the tag against
        // that same path.
        imageView.setTag(placePath);
        DensityUtil.setViewLayoutParams(imageView, 3);
        if (imageView.getTag() != null && imageView.getTag().equals(placePath)) {

            // loadImage is given the pay_place_default options, and the bitmap is set by hand in
            // onLoadingComplete.
            ImageLoader.getInstance().loadImage(placePath, new ImageSize(100, 100),
                    ImageUtil.getOpition(R.drawable.pay_place_default), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            imageView.setImageBitmap(loadedImage);
                        }
                    });
        }
    }

    /**
     * Loads one helper avatar into a slot, with player_default_image as the placeholder.
     */
    private void setPayHelperImage(final CircleImageView view, final String payHelperImage) {
        // The URL is stored as the tag and then compared with ObjectUtils.isEquals before loading.
        view.setTag(payHelperImage);
        if (view.getTag() != null && ObjectUtils.isEquals(view.getTag().toString(), payHelperImage)) {
            ImageUtil.setImage(payHelperImage, R.drawable.player_default_image, view);
        }
    }

    /**
     * Colours the first occurrence of the second argument black. That argument is any substring,
     * such as a percent or amount.
     */
    private SpannableString setColor(String str, final String value) {
        // indexOf returns the first match, so a figure that also appears earlier in the string
        // colours that earlier copy.
        int start = str.indexOf(value);
        int end = start + value.length();
        SpannableString spStr = new SpannableString(str);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after the figure take on the same
        // colour.
        spStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spStr;
    }

    /**
     * Holds the views of one inflated row after a single lookup; getView keeps it in the row's tag
     * and reuses it when the row is recycled.
     */
    class ViewHolder {

        CircleImageView ivPay2;
        CircleImageView ivPay3;
        CircleImageView ivPay4;
        CircleImageView ivPay5;
        CircleImageView ivPay6;
        CircleImageView ivPay7;
        CircleImageView ivPay8;
        CircleImageView ivPay9;
        CircleImageView ivPay10;
        CircleImageView ivPay1;
        TextView tvUserTag;
        TextView tvUserBrief;
        TextView tvUserPay;
        TextView tvUserAddress;
        TextView tvUserName;
        TextView tvPayedPercent;
        TextView tvPayedAcquire;
        TextView tvLeftTime;
        CircleImageView ivUserPic;
        HorizontalProgressBarWithNumber pbPayUser;
        GridLayout gridLayout;
        TextView tvUserMessage;
        ImageView ivGender;
        ImageView ivThumb;
        TextView tvDistance;
        TextView tvThumbNumber;
        ImageView ivLeaveMessage;
        TextView tvLeaveMessage;
        LinearLayout rlBtnPay;
        TextView tvHelPay;
        TextView tvEncouragedUser;
        LinearLayout llLeaveMessage;
        RelativeLayout llMessage;
        RelativeLayout rlThumb;

    }

    /**
     * Opens the profile of the helper at the given index of the expanded slot list. The user's own
     * profile gets MyDetailActivity and any other user gets PlayerInfoActivity.
     */
    private void getPlayerInfo(List<PlayerInfo> list, int position) {
        // The signed-in username is read from SharedPreferences, with "" when none is stored.
        String username = (String) SharedPreferencesUtils.getParam(mContext, "username", "");
        // An empty list means no helpers, so tapping any slot does nothing.
        if (list == null || list.isEmpty()) {
            return;
        }
        // The index must fall inside the list: with 3 helpers, slots 1 to 3 open profiles and
        // slots 4 to 10 do nothing.
        if (position + 1 <= list.size()) {
            Intent intent = new Intent();
            // This compares the helper's username with the stored one, while the organizer avatar
            // in getView uses the releated marker instead.
            if (list.get(position).getUsername().equals(username)) {
                intent.setClass(mContext, MyDetailActivity.class);
            } else {

                intent.setClass(mContext, PlayerInfoActivity.class);
            }

            // Both screens receive the helper's username under the same "username" key.
            intent.putExtra("username", list.get(position).getUsername());
            mContext.startActivity(intent);
        }

    }
}
