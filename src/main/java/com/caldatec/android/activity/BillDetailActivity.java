package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.BillRetrieveSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

/**
 * Shows one bill, looked up by the "billId" extra.
 */
public class BillDetailActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private String mBillId;
    private LoadingDialog loadingDialog;
    private Activity context;
    private TitleLayout titleLayout;
    private TextView tvOrderNumber;
    private TextView tvCrowdNumber;
    private TextView tvTotalNumber;
    private TextView tvCouponNumber;
    private TextView tvBonusNumber;
    private TextView tvPayNumber;
    private ImageView ivShop;
    private TextView tvShopName;
    private RelativeLayout rlShopInfo;
    private int mShopId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_deteil_layout);
        context = this;
        mBillId = getIntent().getStringExtra("billId");
        // The request starts before init() finds the views. Volley delivers results on the main
        // thread, so the callbacks cannot run until onCreate has returned.
        loadingDialog = CommonDialog.startLoadingDialog(this);
        NetService.getInstance(TAG, new VolleyErrorListener(this)).getBillDetail(context, mBillId, createReqSuccessListener(), createReqErrorListener());
        init();
    }

    public void init() {
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.getTvCenter().setText(R.string.my_order_detail);
        tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        tvCrowdNumber = (TextView) findViewById(R.id.tv_crowd_number);
        tvTotalNumber = (TextView) findViewById(R.id.tv_total_number);
        tvBonusNumber = (TextView) findViewById(R.id.tv_bonus_number);
        tvCouponNumber = (TextView) findViewById(R.id.tv_coupon_number);
        tvPayNumber = (TextView) findViewById(R.id.tv_pay_number);
        ivShop = (ImageView) findViewById(R.id.iv_shop);
        tvShopName = (TextView) findViewById(R.id.tv_bill_shop_name);
        rlShopInfo = (RelativeLayout) findViewById(R.id.rl_bill_shop_info);
        rlShopInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BillDetailActivity.this,ShopDetailsActivity.class);
                // mShopId stays 0 until a successful response has set it.
                intent.putExtra("shop_id",mShopId);
                startActivity(intent);
            }
        });
    }

    private Response.Listener<BillRetrieveSerializer> createReqSuccessListener() {
        return new Response.Listener<BillRetrieveSerializer>() {
            @Override
            public void onResponse(BillRetrieveSerializer response) {
                if (response != null) {
                    loadingDialog.dismiss();
                    tvOrderNumber.setText(getResources().getText(R.string.my_order_namber) + response.getSerial_number());
                    tvTotalNumber.setText(String.format("%s元", response.getTotal()));
                    // The crowd amount is always shown as 0.00, not read from the response.
                    tvCrowdNumber.setText(String.format("%s元", "0.00"));
                    tvCouponNumber.setText(String.format("%s元", response.getCoupon_money()));
                    tvBonusNumber.setText(String.format("%s元", response.getHongbao_money()));
                    tvPayNumber.setText(String.format("%s元", response.getPay()));
                    // Requests a 120-size thumbnail of the shop brand image, with a placeholder
                    // image as the default.
                    ImageUtil.setImage(StringUtils.getThumbPath(context,response.getShop().getBrand(),120), R.drawable.pay_place_default, ivShop);
                    tvShopName.setText(response.getShop().getName());
                    mShopId = response.getShop().getId();
                }
            }
        };
    }

    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loading dialog is closed on failure too; no message is shown to the user.
                loadingDialog.dismiss();
                error.printStackTrace();
            }
        };
    }
}
