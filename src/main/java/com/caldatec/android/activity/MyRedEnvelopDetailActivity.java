/*
 * Shows one red envelope's details, fetched by the id the list screen passes in the "hongbapId"
 * extra. onCreate binds the views in init, parses the id, opens a loading dialog and requests the
 * detail. The success listener dismisses the dialog and fills in the money, validity period and
 * remark. When the envelope has use scopes, it also fills in the first scope's shop name, logo and
 * minimum spend. Tapping the shop row opens ShopDetailsActivity with shopId, the id of that first
 * scope.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.MyHongbaoSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.view.TitleLayout;

public class MyRedEnvelopDetailActivity extends BaseActivity{
    private Context context;
    private TitleLayout titleLayout;
    private final String TAG = this.getClass().getSimpleName();
    private LoadingDialog loadingDialog;

    private RelativeLayout rlCouponShopInfo;

    private TextView tvNotesShopName;
    private TextView tvNotesTime;
    private TextView tvNotesRemark;
    private TextView tvMoney;
    private TextView tvShopName;
    private TextView tvHongbaoLimit;
    private ImageView nivShopPic;
    private ImageView ivMyRedEnvelop;

    /**
     * Set only from the first use scope of a successful response.
     */
    private int shopId;
    private int hongbaoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.my_hongbao_detail_layout);

        // init runs first so that the views and the shop-row listener exist before the response
        // can arrive.
        init();

        //获取hongbaoId
        hongbaoId = Integer.valueOf(getIntent().getStringExtra("hongbapId"));

        //开启等待对话框
        loadingDialog = CommonDialog.startLoadingDialog(context);
        //获取红包详情
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getMyRedEnvelopeDetail(context, hongbaoId, createSuccessResponse(), createErrorResponse());
    }

    //初始化布局
    public void init(){
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvCenter(getResources().getString(R.string.my_hongbao_dedtail));
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//结束当前Activity
            }
        });

        rlCouponShopInfo = (RelativeLayout) findViewById(R.id.rl_coupon_shop_info);
        rlCouponShopInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入商家详情页面
                Intent intent = new Intent();
                intent.putExtra("shop_id", shopId);
                intent.setClass(context, ShopDetailsActivity.class);
                startActivity(intent);
            }
        });

        tvNotesShopName = (TextView) findViewById(R.id.tv_use_shop);
        tvNotesTime = (TextView) findViewById(R.id.tv_notes_use_time);
        tvNotesRemark = (TextView) findViewById(R.id.tv_use_remark);
        tvMoney = (TextView) findViewById(R.id.tv_red_envelop_money);
        tvShopName = (TextView) findViewById(R.id.tv_coupon_shop_detail_name);
        nivShopPic = (ImageView) findViewById(R.id.niv_coupon_shop_item_pic);
        ivMyRedEnvelop = (ImageView) findViewById(R.id.iv_my_red_envelop);
        tvHongbaoLimit = (TextView) findViewById(R.id.tv_hogbao_limit);

        //显示红包logo
        Bitmap bitmap = ImageUtil.compressImageById(this, R.drawable.item_icon_bonus);
        ivMyRedEnvelop.setImageBitmap(bitmap);
    }

    /**
     * 请求成功之后更新布局
     */
    private Response.Listener<MyHongbaoSerializer> createSuccessResponse() {
        return new Response.Listener<MyHongbaoSerializer>() {
            @Override
            public void onResponse(MyHongbaoSerializer response) {
                //关闭加载界面
                loadingDialog.dismiss();

                //获取商家id（不限商家的红包没有适用商家）
                if(response.getUse_scopes().size() != 0){
                    shopId = response.getUse_scopes().get(0).getId();
                }
                //获取有效期
                String time = response.getCreated().substring(0, 11) + "至 " + response.getExpired().substring(0, 11);

                /**
                 * 设置红包表面的字样
                 */
                if(response.getState().equals("actived")){//红包已激活
                    double amount = response.getMoney();
                    // Formats to two decimal places: an amount of 5 shows as "￥5.00" followed by
                    // two spaces.
                    String money = String.format("%.2f", amount);
                    tvMoney.setText("￥" + money + "  ");
                }else if(response.getState().equals("used")){//红包已使用
                    tvMoney.setText(getResources().getString(R.string.bonus_used));
                }

                tvNotesTime.setText(time);
                // Without scopes, the shop name, logo and limit views keep their layout contents.
                if(response.getUse_scopes().size() != 0){
                    tvNotesShopName.setText(response.getUse_scopes().get(0).getName());
                    tvShopName.setText(response.getUse_scopes().get(0).getName());

                    //设置商家图标
                    ImageUtil.setImage(response.getUse_scopes().get(0).getBrand(), R.drawable.pay_place_default, nivShopPic);
                    //满多少可用的金额
                    tvHongbaoLimit.setText(String.format("满%s可用", (int) response.getUse_scopes().get(0).getHongbao_limit()));
                }

                //显示备注
                tvNotesRemark.setText(response.getText());
            }
        };
    }

    /**
     * 请求失败之后的处理
     */
    private Response.ErrorListener createErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //关闭加载界面
                loadingDialog.dismiss();
                Log.e(context.getClass().getSimpleName(), error.getMessage(), error);
                error.printStackTrace();
            }
        };
    }
}
