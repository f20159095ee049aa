/*
 * Shows one shop's details, fetched by the "shop_id" extra. onCreate opens a loading dialog and
 * requests the details. The success listener stores the shop and its gallery, then calls init to
 * bind the title, image pager, page indicators, recommendations and buttons. Only after that does
 * it request the shop's hongbao activity, whose listener records bonusId and may show a banner.
 * Every click handler reads shopRetriveSerializer, and each is attached only inside init, once
 * that field has been set.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.PhoneDialog;
import com.caldatec.android.dialog.ShareDialog;
import com.caldatec.android.entity.RedEnvelopeDetailSerializer;
import com.caldatec.android.entity.ShopImageSerializer;
import com.caldatec.android.entity.ShopRecommendSerializer;
import com.caldatec.android.entity.ShopRetriveSerializer;
import com.caldatec.android.fragment.ShopImagesPageFragment;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.DensityUtil;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.ShopRecommendLayout;
import com.caldatec.android.view.TitleLayout;

import java.util.List;

/**
 * 商店详情页面
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout titleLayout;
    private LoadingDialog loadingDialog;
    private Activity context;
    private final String TAG = "ShopDetailsActivity";
    /**
     * Null until a non-null detail response arrives. The share, call and pay handlers read it, and
     * they are attached only after it is set.
     */
    private ShopRetriveSerializer shopRetriveSerializer;
    /**
     * The shop's gallery. The pager's page count and the number of indicator buttons both come
     * from this list, so the two always match.
     */
    private List<ShopImageSerializer> shopImages;
    private PhoneDialog phoneDialog;

    private ImageButton ibCall;
    private TextView tvShopName;
    private TextView tvShopAddress;
    private TextView tvShopPayDetail;
    private TextView tvRecommendTitle;
    private TextView tvDirectPay;
    private LinearLayout llIntroduceReason;

    private LinearLayout mNumLayout;
    /**
     * The indicator currently shown as focused. It is null when the gallery is empty, because the
     * row then has no child 0.
     */
    private Button mPreSelectedBt;
    /**
     * Comes from the "shop_id" extra, or 0 when the extra is missing. It is sent with both
     * requests and with the share and pay intents.
     */
    private int shopId;
    private Intent intent;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * One buffer, refilled with the display size each time the call dialog opens.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private ImageView ivActivityPic;// 红包活动图片
    private RelativeLayout rlActivity;// 是否显示红包
    /**
     * Stays 0 until a hongbao response with a non-null state arrives. The banner click sends it as
     * "red_envelop_id".
     */
    private int bonusId;// 红包id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_details_layout);
        context = this;
        intent = getIntent();
        shopId = intent.getIntExtra("shop_id", 0);
        loadingDialog = CommonDialog.startLoadingDialog(context);
        // init is not called here; the views are bound only when the success listener runs.
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getShopDetails(
                context, shopId, createSuccessResponse(), createErrorResponse()
        );
    }


    /**
     * Runs only after a non-null detail response, with shopRetriveSerializer and
     * shopImages already set. Views get no listeners or data before then.
     */
    private void init() {
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter("商店详情");
        titleLayout.setIvRight(R.drawable.item_icon_share);
        // Opens ShareDialog as an activity with the shop's name, a 120-size brand thumbnail path,
        // its id and its address.
        titleLayout.getIvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareDialog.class);
                intent.putExtra("SHOP_NAME", shopRetriveSerializer.getName());
                intent.putExtra("SHOP_BRAND", StringUtils.getThumbPath(context, shopRetriveSerializer.getBrand(), 120));
                intent.putExtra("SHOP_ID",shopId);
                intent.putExtra("SHOP_ADDRESS", shopRetriveSerializer.getAddress());
                startActivity(intent);
            }
        });
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvShopAddress = (TextView) findViewById(R.id.tv_shop_address);
        tvShopPayDetail = (TextView) findViewById(R.id.tv_shop_pay_detail);
        tvRecommendTitle = (TextView) findViewById(R.id.tv_recommend_title);
        llIntroduceReason = (LinearLayout) findViewById(R.id.ll_introduce_reason);
        rlActivity = (RelativeLayout) findViewById(R.id.rl_activity);
        // Set here, but the banner only becomes visible after the hongbao response shows it.
        // Opening the bonus screen also finishes this one.
        rlActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ShopDetailsActivity.this, BonusDatailActivity.class);
                intent.putExtra("red_envelop_id", bonusId);
                startActivity(intent);
                finish();
            }
        });
        ivActivityPic = (ImageView) findViewById(R.id.iv_activity_pic);
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        // The page count is read from shopImages, which must be set before the adapter is
        // attached.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mNumLayout = (LinearLayout) findViewById(R.id.ll_pager_num);

        Bitmap bitmap;
        // Decoded only to read its size, which each indicator button takes as its width and
        // height.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_unfocused);

        for (int i = 0; i < shopImages.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            // 5dp on each side, so two neighbouring indicators sit 10dp apart.
            lp.setMargins(DensityUtil.dip2px(context, 5), 0, DensityUtil.dip2px(context, 5), 0);
            Button bt = new Button(this);
            bt.setLayoutParams(lp);
            bt.setBackgroundResource(R.drawable.page_indicator_unfocused);
            mNumLayout.addView(bt);
        }
        // With an empty gallery getChildAt(0) returns null, so no indicator is highlighted.
        mPreSelectedBt = (Button) mNumLayout.getChildAt(0);
        if (mPreSelectedBt != null) {
            mPreSelectedBt.setBackgroundResource(R.drawable.page_indicator_focused);
        }
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPreSelectedBt != null) {
                    mPreSelectedBt.setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
                // Position matches an indicator index, because the pages and the indicators are
                // both counted from shopImages.
                Button currentBt = (Button) mNumLayout.getChildAt(position);
                currentBt.setBackgroundResource(R.drawable.page_indicator_focused);
                mPreSelectedBt = currentBt;
                // Asks the system to rebuild the options menu after each page change.
                invalidateOptionsMenu();
            }
        });


        tvShopName.setText(shopRetriveSerializer.getName());

        tvShopAddress.setText(String.format("地址: %s", shopRetriveSerializer.getAddress()));

        // For example, crowd_num 3 gives "该商家共完成3次代付", while 0 or a negative value shows
        // "该商家暂无众筹".
        if (shopRetriveSerializer.getCrowd_num() > 0) {
            tvShopPayDetail.setText(String.format("该商家共完成%d次代付", shopRetriveSerializer.getCrowd_num()));
        } else {
            tvShopPayDetail.setText("该商家暂无众筹");
        }


        List<ShopRecommendSerializer> recommendSerializers = shopRetriveSerializer.getRecommends();
        // Cleared first, then one ShopRecommendLayout is added per recommendation with its image,
        // title, explanation and price.
        llIntroduceReason.removeAllViews();
        for (int i = 0; i < recommendSerializers.size(); i++) {
            ShopRecommendLayout shopRecommendLayout = new ShopRecommendLayout(context);
            shopRecommendLayout.setData(recommendSerializers.get(i).getImage(), recommendSerializers.get(i).getTitle(), recommendSerializers.get(i).getExplain(),recommendSerializers.get(i).getPrice());
            llIntroduceReason.addView(shopRecommendLayout);
        }

        // The call and pay buttons are routed to onClick, which reads shopRetriveSerializer.
        ibCall = (ImageButton) findViewById(R.id.ib_call);
        ibCall.setOnClickListener(this);
        tvDirectPay = (TextView) findViewById(R.id.tv_direct_pay);
        tvDirectPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_call:
                //弹出拨打电话对话框
                phoneDialog = new PhoneDialog(this, R.style.PhoneDialogStyle, shopRetriveSerializer);
                phoneDialog.setCancelable(true);
                phoneDialog.setCanceledOnTouchOutside(true);
                phoneDialog.show();
                Window window = phoneDialog.getWindow();
                window.getDecorView().setPadding(10, 10, 0, 10);

                window.setBackgroundDrawableResource(android.R.color.transparent);

                WindowManager.LayoutParams lp = window.getAttributes();
                window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The window is sized after show() to half the screen width. For example, a 1080
                // px wide display gives a 540 px dialog, with its height wrapping the content.
                lp.width = displayMetrics.widthPixels / 2;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setGravity(Gravity.CENTER);
                break;
            case R.id.tv_direct_pay:
                Intent i = new Intent(this, DirectPayActivity.class);
                i.putExtra("SHOP_NAME",shopRetriveSerializer.getName());
                i.putExtra("SHOP_ID",shopId);
                // The stored "username" preference, or "" when none is stored.
                i.putExtra("USER_NAME", (String) SharedPreferencesUtils.getParam(context, "username", ""));
                startActivity(i);
                break;
            default:
                break;
        }

    }

    /**
     * The state adapter keeps only nearby page fragments alive and saves their state. Each page is
     * created from the image at the same position in shopImages.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ShopImagesPageFragment.create(shopImages.get(position).getImage());
        }


        @Override
        public int getCount() {
            return shopImages.size();
        }
    }


    private Response.Listener<ShopRetriveSerializer> createSuccessResponse() {
        return new Response.Listener<ShopRetriveSerializer>() {
            @Override
            public void onResponse(ShopRetriveSerializer shopRetriveSerializer) {
                // The loader is dismissed before the null check, so it closes even when the body
                // is null. A null body leaves the screen unbound, with no listeners.
                loadingDialog.dismiss();
                if (null != shopRetriveSerializer) {
                    ShopDetailsActivity.this.shopRetriveSerializer = shopRetriveSerializer;
                    // Set before init, because the adapter's getCount and the indicator loop both
                    // read shopImages.
                    shopImages = ShopDetailsActivity.this.shopRetriveSerializer.getGallery();
                    init();
                    // The shop's running hongbao activity, if any, shows as a banner once init has
                    // found its views.
                    NetService.getInstance(TAG, new VolleyErrorListener(context)).getHongbaoActivity(
                            context, shopId, reqSuccessResponse(), createErrorResponse());
                }
            }
        };
    }

    /**
     * Shared by the details and the hongbao requests. A hongbao failure dismisses a loading dialog
     * that the details response has already closed.
     */
    private Response.ErrorListener createErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }


    /**
     * 红包活动详情请求成功后，记录红包id并显示活动图片. The shop's activity comes from
     * getHongbaoActivity, asked for once the details are shown; a shop with none running answers
     * without a state.
     */
    private Response.Listener<RedEnvelopeDetailSerializer> reqSuccessResponse() {
        return new Response.Listener<RedEnvelopeDetailSerializer>() {
            @Override
            public void onResponse(RedEnvelopeDetailSerializer redEnvelopeDetailSerializer) {

                // Only the first gallery image is checked. When it is blank, bonusId is still
                // recorded but the banner stays hidden.
                if (redEnvelopeDetailSerializer != null && redEnvelopeDetailSerializer.getState() != null) {
                        bonusId = redEnvelopeDetailSerializer.getId();
                        if(StringUtils.isNotBlank(redEnvelopeDetailSerializer.getGallery().get(0).getImage())){
                            rlActivity.setVisibility(View.VISIBLE);
                            // Loads a 200-size thumbnail into the banner image, showing
                            // pay_place_default in its place until the image arrives.
                            ImageUtil.setImage(StringUtils.getThumbPath(context, redEnvelopeDetailSerializer.getGallery().get(0).getImage(), 200), R.drawable.pay_place_default, ivActivityPic);
                        }
                }

            }
        };
    }

}
