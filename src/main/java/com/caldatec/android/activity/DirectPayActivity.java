/*
 * Screen where a user types an amount to pay a shop, has the largest fitting coupon and hongbao
 * applied automatically, may change those picks in bottom dialogs, and then pays through one of
 * three channels. Each edit of the amount goes through a TextWatcher that posts SET_PAY_NUMBER to
 * mHandler after 300 ms. The handler then recomputes the coupon cap, the closest coupon, the
 * closest hongbao and the net amount, all held in shared fields. Broadcast receivers for
 * COUPON_STATUS and RED_ENVELOP_STATUS apply the user's picks to the same fields. Paying creates a
 * bill on the server and hands its details to AlipayUtil or BaiduPayUtils; when a payment is
 * reported as successful, a bill check is posted before PaySuccessActivity opens, and failures
 * offer a retry.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.baidu.wallet.core.utils.LogUtil;
import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.CouponDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.PayDialog;
import com.caldatec.android.dialog.RedEnvelopDialog;
import com.caldatec.android.entity.BillCheckResponse;
import com.caldatec.android.entity.BillCreateResponse;
import com.caldatec.android.entity.BillMenuSerializer;
import com.caldatec.android.entity.CouponSerializer;
import com.caldatec.android.entity.HongbaoSerializer;
import com.caldatec.android.entity.PayInfo;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.pay.alipay.AlipayUtil;
import com.caldatec.android.pay.alipay.PayResult;
import com.caldatec.android.pay.baidupay.BaiduPayUtils;
import com.caldatec.android.view.TitleLayout;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements HandlerBaiduPayResult so that both BaiduPayUtils channels report back to
 * handlepayResult, while AlipayUtil is given mHandler instead.
 */
public class DirectPayActivity extends BaseActivity implements View.OnClickListener, BaiduPayUtils.HandlerBaiduPayResult {

    /**
     * Passed to NetService.getInstance on every request and used as the log tag in
     * postPayResultCheck.
     */
    private final String TAG = "DirectPayActivity";

    private Activity mContext;
    private EditText etPayNumber;	
    private TextView tvPayNumber;
    private LinearLayout llCoupon;	
    private TextView tvCoupon;		
    private LinearLayout llRedEnvelop;		
    private TextView tvRedEnvelop;	
    private TextView tvRedEnvelopHint;
    private String shopName;
    /**
     * Is 0 when the SHOP_ID extra is absent. It is sent as a string both when fetching the bill
     * menu and when creating a bill.
     */
    private int shopID;
    /**
     * Serial number of the last bill the server created. It is null until postPay succeeds once,
     * and is then sent again with every later bill creation and with the bill check.
     */
    private String sn;

    /**
     * Share of the entered amount that coupons may cover, parsed from the bill menu response. It
     * is 0 until that response arrives, which makes the cap 0, so no coupon with a positive value
     * fits.
     */
    private double ratio;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Coupon cap for the current amount, equal to the amount times ratio. It is set in the
     * SET_PAY_NUMBER case and used by ChoseCouponReceiver to clamp a reported total.
     */
    private double maxCouponMoney;

    private List<CouponSerializer> couponSerializers = new LinkedList<CouponSerializer>();
    private List<HongbaoSerializer> redEnvelopSerializers = new LinkedList<HongbaoSerializer>();
    private double closetCoupon = 0;	//不超过可抵扣上限且最接近上限的优惠券金额
    private String closetCouponID;
    private double closetRedEnvelop = 0;	//不超过实付减去优惠券后金额且最接近该金额的红包
    private String closetRedEnvelopID;
    private List<String> closetCouponIDS = new LinkedList<String>();//最接近可抵扣上限的优惠券id
    private List<String> choseCouponIDS = new LinkedList<String>();//选择使用的优惠券id
    /**
     * Holds at most the one closest hongbao id, which is handed to RedEnvelopDialog as its
     * preselection.
     */
    private List<String> closetRedEnvelopIDS = new LinkedList<String>();
    /**
     * Hongbao ids sent in postPay. It is seeded with the closest id and then edited by
     * ChoseRedEnvelopReceiver.
     */
    private List<String> choseRedEnvelopIDS = new LinkedList<String>();
    private double couponMoney = 0;	//选择使用的优惠券金额
    private double redEnvelopMoney = 0;	//选择使用的红包金额
    /**
     * Last hongbao total the user picked. It is set to closetRedEnvelop when the hongbao row is
     * tapped and replaced by each RED_ENVELOP_STATUS broadcast. It is compared with
     * redEnvelopMoney when a coupon change forces the hongbao to be refitted.
     */
    private double choseRedEnvelopMoney;
    private double payMoney = 0;	//实付金额

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so they stay
     * registered for the whole life of the activity, including while it is paused.
     */
    private ChoseCouponReceiver choseCouponReceiver;
    private ChoseRedEnvelopReceiver choseRedEnvelopReceiver;
    /**
     * Created in init on the main thread, so its cases run there and may touch views even when the
     * message comes from the TextWatcher's worker thread.
     */
    private Handler mHandler;
    /**
     * SET_PAY_NUMBER is sent only by the amount TextWatcher; the other two codes are cases
     * mHandler also handles.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int SET_PAY_NUMBER = 3;
    /**
     * Shown while a bill is being created and dismissed in the response callback.
     */
    private LoadingDialog loadingDialog;
    private String orderID;
    /**
     * Formats money with at least one integer digit and exactly two decimals; for example, 5
     * becomes 5.00 and 0.5 becomes 0.50.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private String userName;

    /**
     * Reads the shop and user extras before init, because init puts shopName in the title and
     * getCouponData sends shopID. The two selection receivers are registered with plain action
     * strings, one for each dialog kind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_pay_layout);

        shopName = getIntent().getStringExtra("SHOP_NAME");
        shopID = getIntent().getIntExtra("SHOP_ID", 0);
        userName = getIntent().getStringExtra("USER_NAME");


        IntentFilter couponFilter = new IntentFilter();  //选择优惠券广播
        couponFilter.addAction("COUPON_STATUS");
        choseCouponReceiver = new ChoseCouponReceiver();
        registerReceiver(choseCouponReceiver, couponFilter);

        IntentFilter redEnvelopFilter = new IntentFilter();  //选择红包广播
        redEnvelopFilter.addAction("RED_ENVELOP_STATUS");
        choseRedEnvelopReceiver = new ChoseRedEnvelopReceiver();
        registerReceiver(choseRedEnvelopReceiver, redEnvelopFilter);

        init();
    }

    /**
     * Runs on first start and on every return to the screen. It drops all picks, clears the three
     * summary texts and fetches the menu again, so picks made before leaving the screen are not
     * kept. On first start, the menu is therefore fetched twice: once from init and once here.
     */
    @Override
    public void onResume() {
        super.onResume();
        couponSerializers.clear();
        redEnvelopSerializers.clear();
        closetCoupon = 0;
        closetCouponID = null;
        closetRedEnvelop = 0;
        closetRedEnvelopID = null;
        closetCouponIDS.clear();
        choseCouponIDS.clear();
        closetRedEnvelopIDS.clear();
        choseRedEnvelopIDS.clear();
        couponMoney = 0;
        redEnvelopMoney = 0;
        choseRedEnvelopMoney = 0;
        tvPayNumber.setText("");
        tvCoupon.setText("");
        tvRedEnvelop.setText("");
        getCouponData();
        // The amount to pay is worked out anew, as the coupons and hongbao chosen are gone.
        etPayNumber.setText(etPayNumber.getText());
    }

    /**
     * Wires up the views, builds mHandler and the amount watcher, and starts the first menu fetch.
     * It must run after setContentView, since every findViewById here reads the inflated layout.
     */
    private void init() {
        mContext = this;

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter(shopName);

        etPayNumber = (EditText) findViewById(R.id.et_pay_number);
        tvPayNumber = (TextView) findViewById(R.id.tv_pay_number);
        Button btnPay = (Button) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        llRedEnvelop = (LinearLayout) findViewById(R.id.ll_red_envelop);
        tvRedEnvelop = (TextView) findViewById(R.id.tv_red_envelop);
        tvRedEnvelopHint = (TextView) findViewById(R.id.tv_red_envelop_hint);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            Toast.makeText(DirectPayActivity.this, "支付成功",
                                    Toast.LENGTH_SHORT).show();
                            postPayResultCheck();
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(DirectPayActivity.this, "支付结果确认中",
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                Toast.makeText(DirectPayActivity.this, "支付失败",
                                        Toast.LENGTH_SHORT).show();
                                payError();
                            }
                        }
                        break;
                    }
                    case SDK_CHECK_FLAG: {
                        Toast.makeText(DirectPayActivity.this,
                                "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    // Recomputes everything from the amount alone. Example: amount 100, ratio 0.2,
                    // coupons 10, 25 and 15, and hongbao balances 50, 90 and 80. The cap is 20, so
                    // 25 does not fit; 10 leaves a gap of 10 and 15 a gap of 5, so 15 is taken and
                    // 85 remains. Of the hongbao, 90 exceeds 85, 50 leaves 35 and 80 leaves 5, so
                    // 80 is taken and the display reads 5.00. Any picks made earlier through the
                    // dialogs are overwritten.
                    case SET_PAY_NUMBER: {
                        // msg.obj is either the two-decimal string from the watcher or Double 0.
                        // For the latter, toString gives "0.0", so both forms parse here.
                        if (Double.valueOf(msg.obj.toString()) > 0) {
                            payMoney = Double.valueOf(msg.obj.toString());
                            maxCouponMoney = Double.valueOf(msg.obj.toString()) * ratio;
                            closetCouponIDS.clear();
                            choseCouponIDS.clear();
                            if (couponSerializers != null && couponSerializers.size() > 0) {
                                // -1 marks that no coupon has fit yet, and a coupon equal to the
                                // cap gives a gap of 0 and still counts. Only a strictly smaller
                                // gap replaces the pick, so among equal gaps the earliest coupon
                                // in the list wins.
                                double couponAndPayedMoneyGap = -1;
                                for (int i = 0; i < couponSerializers.size(); i++) {
                                    if ((maxCouponMoney - Double.valueOf(couponSerializers.get(i).getMoney())) >= 0) {
                                        double tempCoupon = maxCouponMoney - Double.valueOf(couponSerializers.get(i).getMoney());
                                        if (couponAndPayedMoneyGap < 0) {
                                            couponAndPayedMoneyGap = tempCoupon;
                                            closetCoupon = Double.valueOf(couponSerializers.get(i).getMoney());
                                            closetCouponID = couponSerializers.get(i).getId();
                                        }
                                        if (tempCoupon < couponAndPayedMoneyGap) {
                                            couponAndPayedMoneyGap = tempCoupon;
                                            closetCoupon = Double.valueOf(couponSerializers.get(i).getMoney());
                                            closetCouponID = couponSerializers.get(i).getId();
                                        }
                                    }
                                }
                                // A gap that is still -1 means every coupon exceeded the cap, so
                                // no coupon applies.
                                if (couponAndPayedMoneyGap < 0) {
                                    closetCoupon = 0;
                                    couponMoney = 0;
                                    tvCoupon.setText("");
                                } else {
                                    // The hongbao search below is measured against this reduced
                                    // amount. The coupon is therefore picked first, and the
                                    // hongbao only fills what the coupon leaves.
                                    payMoney = payMoney - closetCoupon;
                                    tvCoupon.setText(String.format("- ￥%s", df.format(closetCoupon)));
                                    closetCouponIDS.add(closetCouponID);
                                    choseCouponIDS.add(closetCouponID);
                                    couponMoney = closetCoupon;
                                }
                            }
                            closetRedEnvelopIDS.clear();
                            choseRedEnvelopIDS.clear();
                            if (redEnvelopSerializers != null && redEnvelopSerializers.size() > 0) {
                                double redEnvelopAndPayedMoneyGap = -1;
                                for (int i = 0; i < redEnvelopSerializers.size(); i++) {
                                    // A hongbao fits only if its balance does not exceed what is
                                    // left after the coupon. The same -1 sentinel and the same
                                    // earliest-wins tie rule as for coupons apply.
                                    if ((payMoney - redEnvelopSerializers.get(i).getBalance()) >= 0) {
                                        double tempRedEnvelop = payMoney - redEnvelopSerializers.get(i).getBalance();
                                        if (redEnvelopAndPayedMoneyGap < 0) {
                                            redEnvelopAndPayedMoneyGap = tempRedEnvelop;
                                            closetRedEnvelop = redEnvelopSerializers.get(i).getBalance();
                                            closetRedEnvelopID = redEnvelopSerializers.get(i).getId();
                                        }
                                        if (tempRedEnvelop < redEnvelopAndPayedMoneyGap) {
                                            redEnvelopAndPayedMoneyGap = tempRedEnvelop;
                                            closetRedEnvelop = redEnvelopSerializers.get(i).getBalance();
                                            closetRedEnvelopID = redEnvelopSerializers.get(i).getId();
                                        }
                                    }
                                }
                                if (redEnvelopAndPayedMoneyGap < 0) {
                                    closetRedEnvelop = 0;
                                    redEnvelopMoney = 0;
                                    tvRedEnvelop.setText("");
                                } else {
                                    payMoney = payMoney - closetRedEnvelop;
                                    tvRedEnvelop.setText(String.format("- ￥%s", df.format(closetRedEnvelop)));
                                    closetRedEnvelopIDS.add(closetRedEnvelopID);
                                    choseRedEnvelopIDS.add(closetRedEnvelopID);
                                    redEnvelopMoney = closetRedEnvelop;
                                }
                            }
                            // Shows the net amount. When both lists are empty, this is the typed
                            // amount itself.
                            tvPayNumber.setText(String.format("实付：￥%s", df.format(payMoney)));
                        } else {
                            // A zero or non-number amount clears the money fields and all three
                            // summary texts, but leaves the chosen and closest id lists as they
                            // were.
                            payMoney = 0;
                            couponMoney = 0;
                            redEnvelopMoney = 0;
                            tvPayNumber.setText("");
                            tvCoupon.setText("");
                            tvRedEnvelop.setText("");
                        }
                    }
                }
                // Reached for every message, including SET_PAY_NUMBER, whose case has no break and
                // simply falls out of the switch.
                super.handleMessage(msg);
            }
        };

        etPayNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit starts a thread that only reads the text and posts a SET_PAY_NUMBER
            // message 300 ms later. Earlier messages are not removed, so a burst of keystrokes
            // produces one recompute per keystroke, each run in order on the main thread.
            @Override
            public void afterTextChanged(Editable s) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = SET_PAY_NUMBER;
                        if (hasPayNumber()) {
                            // The amount is rounded to two decimals before it reaches the handler,
                            // so the cap and the picks are based on the rounded value.
                            message.obj = df.format(Double.valueOf(etPayNumber.getText().toString()));
                        } else {
                            message.obj = Double.valueOf(0);
                        }
                        mHandler.sendMessageDelayed(message, 300);
                    }
                }).start();
            }
        });

        llCoupon.setOnClickListener(this);
        llRedEnvelop.setOnClickListener(this);

        // The response arrives asynchronously. Until it does, ratio is 0 and both lists are empty,
        // so amounts typed in the meantime get no coupon or hongbao.
        getCouponData();
    }

    /** Whether the amount field holds a number; blank or a lone "." does not. */
    private boolean hasPayNumber() {
        try {
            Double.valueOf(etPayNumber.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Loads the shop's coupon ratio, coupons and hongbao. Each list is replaced only when the
     * response carries a non-empty one. The response does not recompute the amounts itself; that
     * happens on the next SET_PAY_NUMBER message, such as the one posted by the text reset in
     * onResume if the response has arrived by then.
     */
    private void getCouponData() {
        NetService.getInstance(TAG, new VolleyErrorListener(mContext)).getBillMenuInfo
                (mContext, Integer.toString(shopID), new Response.Listener<BillMenuSerializer>() {
                    @Override
                    public void onResponse(BillMenuSerializer billMenuSerializer) {
                        // ratio is parsed again on every fetch, and a value that Double.valueOf
                        // cannot parse throws here.
                        ratio = Double.valueOf(billMenuSerializer.getRatio());
                        if (billMenuSerializer.getCoupon() != null && billMenuSerializer.getCoupon().size() > 0) {
                            llCoupon.setVisibility(View.VISIBLE);
                            couponSerializers = billMenuSerializer.getCoupon();
                        }
                        if (billMenuSerializer.getHongbao() != null && billMenuSerializer.getHongbao().size() > 0) {
                            llRedEnvelop.setVisibility(View.VISIBLE);
                            redEnvelopSerializers = billMenuSerializer.getHongbao();
                            // The hint shows the limit of the first hongbao only, formatted
                            // without decimals.
                            tvRedEnvelopHint.setHint(String.format("红包满（%s）可用", new DecimalFormat("######0").
                                    format(billMenuSerializer.getHongbao().get(0).getHongbao_limit())));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the hongbao dialog first resets the hongbao pick to the closest one found by
            // the last recompute, then shows the dialog preselected with it. Example: amount 100,
            // couponMoney 15, closetRedEnvelop 80 and redEnvelopMoney 80. Since 80 is below 85,
            // redEnvelopMoney stays 80 and the net amount is 5.
            case R.id.ll_red_envelop:
                // Nothing happens while the amount field is not a number; every branch below
                // parses it again.
                if (hasPayNumber()) {
                    choseRedEnvelopIDS.clear();
                    choseRedEnvelopIDS.addAll(closetRedEnvelopIDS);
                    choseRedEnvelopMoney = closetRedEnvelop;
                    if (closetRedEnvelop > 0) {
                        choseRedEnvelopIDS.clear();
                        choseRedEnvelopIDS.add(closetRedEnvelopID);
                        // Most paths set redEnvelopMoney to closetRedEnvelop. The exception is
                        // when it already reaches the remainder without exceeding the closest;
                        // then the remainder is used. Example: amount 100, couponMoney 20, closest
                        // 85 and redEnvelopMoney already clamped to 80. Since 80 is not below the
                        // remainder 80 and not above 85, it becomes the remainder 80.
                        if (redEnvelopMoney < (Double.valueOf(etPayNumber.getText().toString()) - couponMoney)) {
                            if (redEnvelopMoney < closetRedEnvelop) {
                                redEnvelopMoney = closetRedEnvelop;
                                tvRedEnvelop.setText(String.format("- ￥%s", df.format(redEnvelopMoney)));
                            } else {
                                redEnvelopMoney = closetRedEnvelop;
                                tvRedEnvelop.setText(String.format("- ￥%s", df.format(closetRedEnvelop)));
                            }
                        } else {
                            if (redEnvelopMoney > closetRedEnvelop) {
                                redEnvelopMoney = closetRedEnvelop;
                                tvRedEnvelop.setText(String.format("- ￥%s", df.format(closetRedEnvelop)));
                            } else {
                                redEnvelopMoney = Double.valueOf(etPayNumber.getText().toString()) - couponMoney;
                                tvRedEnvelop.setText(String.format("- ￥%s", df.format(redEnvelopMoney)));
                            }
                        }
                    } else {
                        // With no closest hongbao, the pick is cleared even if one was chosen in
                        // the dialog before.
                        choseRedEnvelopIDS.clear();
                        tvRedEnvelop.setText("");
                        redEnvelopMoney = 0;
                    }

                    payMoney = Double.valueOf(etPayNumber.getText().toString()) - couponMoney - redEnvelopMoney;
                    tvPayNumber.setText(String.format("实付：%s%s", "￥", df.format(payMoney)));
                    // The cursor is hidden here and in the coupon branch, and nothing in this
                    // class turns it back on.
                    etPayNumber.setCursorVisible(false);
                    // The setters are called after show(). The dialog gets the closest pick, the
                    // typed amount and the full hongbao list. Selections are applied when a
                    // RED_ENVELOP_STATUS broadcast reaches ChoseRedEnvelopReceiver.
                    RedEnvelopDialog redEnvelopDialog = new RedEnvelopDialog(this, R.style.ChooseImageDialogStyle);
                    redEnvelopDialog.setCancelable(true);
                    redEnvelopDialog.setCanceledOnTouchOutside(true);
                    redEnvelopDialog.show();
                    redEnvelopDialog.setChoseRedEnvelop(closetRedEnvelop);
                    redEnvelopDialog.setRedEnvelopIDS(closetRedEnvelopIDS);
                    redEnvelopDialog.setPayNumber(Double.valueOf(etPayNumber.getText().toString().trim()),
                            redEnvelopSerializers);
                    // The window is made the full screen width and half the screen height,
                    // anchored to the bottom with a transparent background. displayMetrics is a
                    // shared field that is refilled on each use.
                    Window rWindow = redEnvelopDialog.getWindow();
                    rWindow.getDecorView().setPadding(10, 10, 0, 10);
                    rWindow.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams rlp = rWindow.getAttributes();
                    rWindow.getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);
                    rlp.width = displayMetrics.widthPixels;
                    rlp.height = displayMetrics.heightPixels / 2;
                    rWindow.setAttributes(rlp);
                    rWindow.setGravity(Gravity.BOTTOM);
                    rWindow.setWindowAnimations(R.style.ChooseImageDialogAnimStyle);
                }
                break;
            // Opening the coupon dialog resets the coupon to the closest one, then refits the
            // hongbao to the new remainder before showing the dialog.
            case R.id.ll_coupon:
                if (hasPayNumber()) {
                    if (closetCoupon > 0) {
                        choseCouponIDS.clear();
                        choseCouponIDS.add(closetCouponID);
                        tvCoupon.setText(String.format("- ￥%s", df.format(closetCoupon)));
                        couponMoney = closetCoupon;
                    } else {
                        choseCouponIDS.clear();
                        tvCoupon.setText("");
                        couponMoney = 0;
                    }
                    if (redEnvelopMoney > 0) {
                        // Example: amount 100, closest coupon 15 and redEnvelopMoney 90 after an
                        // earlier broadcast. Since 90 exceeds the remainder 85, it is cut to 85
                        // and the net amount is 0. If the hongbao fits and choseRedEnvelopMoney is
                        // at least as large, it is kept; otherwise it falls back to
                        // closetRedEnvelop.
                        if (redEnvelopMoney <= (Double.valueOf(etPayNumber.getText().toString()) - couponMoney)) {
                            if (choseRedEnvelopMoney >= redEnvelopMoney) {
                                tvRedEnvelop.setText(String.format("- ￥%s", df.format(redEnvelopMoney)));
                            } else {
                                redEnvelopMoney = closetRedEnvelop;
                                tvRedEnvelop.setText(String.format("- ￥%s", df.format(redEnvelopMoney)));
                            }
                        } else {
                            redEnvelopMoney = (Double.valueOf(etPayNumber.getText().toString()) - couponMoney);
                            tvRedEnvelop.setText(String.format("- ￥%s", df.format(redEnvelopMoney)));
                        }
                    }
                    payMoney = Double.valueOf(etPayNumber.getText().toString()) - couponMoney - redEnvelopMoney;
                    tvPayNumber.setText(String.format("实付：￥%s", df.format(payMoney)));
                    etPayNumber.setCursorVisible(false);
                    CouponDialog couponDialog = new CouponDialog(this, R.style.ChooseImageDialogStyle);
                    couponDialog.setCancelable(true);
                    couponDialog.setCanceledOnTouchOutside(true);
                    couponDialog.show();
                    // The dialog gets the closest pick, the typed amount, ratio and the full
                    // coupon list. Chosen coupons are applied when a COUPON_STATUS broadcast
                    // reaches ChoseCouponReceiver.
                    couponDialog.setChoseCoupon(closetCoupon);
                    couponDialog.setCouponIDS(closetCouponIDS);
                    couponDialog.setPayNumber(Double.valueOf(etPayNumber.getText().toString()), ratio,
                            couponSerializers);
                    Window cWindow = couponDialog.getWindow();
                    cWindow.getDecorView().setPadding(10, 10, 0, 10);
                    cWindow.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams params = cWindow.getAttributes();
                    cWindow.getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);
                    params.width = displayMetrics.widthPixels;
                    params.height = displayMetrics.heightPixels / 2;
                    cWindow.setAttributes(params);
                    cWindow.setGravity(Gravity.BOTTOM);
                    cWindow.setWindowAnimations(R.style.ChooseImageDialogAnimStyle);
                }
                break;
            // Paying is not gated on the amount field; the minimum check happens in postPay
            // against payMoney.
            case R.id.btn_pay:
                final PayDialog payDialog = new PayDialog(mContext, R.style.DialogStyleBottom);
                payDialog.setCancelable(true);
                payDialog.setCanceledOnTouchOutside(false);
                payDialog.show();
                Window window = payDialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                window.getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                // The pay dialog is three quarters of the screen width and a fifth of its height,
                // and it is centred. It cannot be dismissed by touching outside it.
                lp.width = displayMetrics.widthPixels * 3 / 4;
                lp.height = displayMetrics.heightPixels / 5;
                window.setAttributes(lp);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);

                // Each channel dismisses the dialog before creating the bill. The label passed is
                // the string postPay compares to choose which payment helper to start.
                payDialog.getLlAliPay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                        postPay("支付宝");
                    }
                });

                payDialog.getLlBankPay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                        postPay("银行卡");
                    }
                });

                payDialog.getLlBaiduPay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                        postPay("百度支付");
                    }
                });
                break;
        }
    }

    /**
     * Creates a bill on the server for the current picks. On success, it starts the chosen payment
     * helper with the returned notify URL, title, body and serial number. Nothing is sent unless
     * payMoney exceeds 5.0, so exactly 5.00 is refused as well.
     */
    private void postPay(final String payType) {
        if (payMoney > 5.0) {
            // Ids are joined with a trailing comma; for example, ids a and b give "a,b,". With no
            // picks, the string is empty.
            String couponStr = "";
            String redEnvelopStr = "";
            // Cash is always sent as 0.00, and an empty string is passed in the argument after the
            // coupon amount.
            String cashMoney = "0.00";
            // This local shadows the field. It sums the full balances of the chosen hongbao rather
            // than the possibly clamped redEnvelopMoney, so a 90 hongbao clamped to 85 is sent
            // here as 90.00 while payMoney reflects 85.
            double redEnvelopMoney = 0;
            for (String couponID : choseCouponIDS) {
                couponStr = couponStr + couponID + ",";
            }
            for (String redEnvelopID : choseRedEnvelopIDS) {
                redEnvelopStr = redEnvelopStr + redEnvelopID + ",";
                // An id with no match in redEnvelopSerializers adds nothing to the sum.
                for (HongbaoSerializer redEnvelopSerializer : redEnvelopSerializers) {
                    if (redEnvelopSerializer.getId().equals(redEnvelopID)) {
                        redEnvelopMoney = redEnvelopMoney + redEnvelopSerializer.getBalance();
                    }
                }
            }
            // The loading dialog is dismissed only in the response listener below.
            loadingDialog = CommonDialog.startLoadingDialog(mContext);
            // The total sent is the typed field rounded to two decimals, and the net is payMoney.
            // sn is the previous serial number, or null before the first successful bill.
            NetService.getInstance(TAG, new VolleyErrorListener(mContext)).
                    postNewBill(mContext, payType, sn, String.valueOf(shopID), couponStr,
                            df.format(couponMoney), "", df.format(Double.valueOf(cashMoney)), redEnvelopStr,
                            df.format(redEnvelopMoney), df.format(Double.valueOf(etPayNumber.getText().toString().trim())),
                            df.format(payMoney), new Response.Listener<BillCreateResponse>() {
                                @Override
                                public void onResponse(BillCreateResponse billCreateResponse) {
                                    loadingDialog.dismiss();
                                    // Only "success" starts a payment. The serial number and id
                                    // from the response replace the stored ones. The price handed
                                    // to the helper is payMoney as it stands when the response
                                    // arrives.
                                    if (billCreateResponse.getStatus().equals("success")) {
                                        sn = billCreateResponse.getSerial_number();
                                        orderID = billCreateResponse.getId();
                                        PayInfo payInfo = new PayInfo();
                                        payInfo.setNotifyUrl(billCreateResponse.getNotify_url());
                                        payInfo.setPrice(payMoney);
                                        payInfo.setName(billCreateResponse.getTitle());
                                        payInfo.setDesc(billCreateResponse.getBody());
                                        payInfo.setSerial_number(sn);

                                        // The bank card and 百度支付 channels both use BaiduPayUtils
                                        // and differ only in the cashier type, "0" or "1". Both
                                        // report to handlepayResult. The Alipay path is given
                                        // mHandler, whose SDK_PAY_FLAG case parses a PayResult.
                                        if (payType.equals("支付宝")) {
                                            AlipayUtil alipayUtil = new AlipayUtil(mHandler, mContext);
                                            alipayUtil.pay(payInfo);
                                        } else if (payType.equals("银行卡")) {
                                            BaiduPayUtils baiduPayUtils = new BaiduPayUtils(mContext);
                                            baiduPayUtils.setHandlerBaiduPayResult(DirectPayActivity.this);
                                            baiduPayUtils.setmCashierType("0");
                                            baiduPayUtils.pay(payInfo);
                                        } else if (payType.equals("百度支付")) {
                                            BaiduPayUtils baiduPayUtils = new BaiduPayUtils(mContext);
                                            baiduPayUtils.setHandlerBaiduPayResult(DirectPayActivity.this);
                                            baiduPayUtils.setmCashierType("1");
                                            baiduPayUtils.pay(payInfo);
                                        }
                                    } else if (billCreateResponse.getStatus().equals("finish")) {
                                        CommonDialog.startAlertDialog(mContext,
                                                "订单已经完成！");
                                    } else if (billCreateResponse.getStatus().equals("fail")) {
                                        CommonDialog.startAlertDialog(mContext,
                                                billCreateResponse.getDetail() + "!");
                                    }
                                }
                            });
        } else {
            CommonDialog.startAlertDialog(mContext, "众筹金额不得小于5元");
        }
    }

    /**
     * Asks the server to confirm the bill by serial number after a payment is reported as
     * successful. On "fail" it only logs, and the user stays on this screen. Any other status
     * opens PaySuccessActivity with the user, serial, shop and net amount, then closes this
     * activity.
     */
    private void postPayResultCheck() {
        NetService.getInstance(TAG, new VolleyErrorListener(mContext)).
                postNewBillCheck(mContext, sn, new Response.Listener<BillCheckResponse>() {
                    @Override
                    public void onResponse(BillCheckResponse billCheckResponse) {
                        if (billCheckResponse.getStatus().equals("fail")) {
                            Log.e(TAG, billCheckResponse.getStatus());
                        } else {
                            Intent i = new Intent(mContext, PaySuccessActivity.class);
                            i.putExtra("USER_NAME", userName);
                            i.putExtra("SN", sn);
                            i.putExtra("SHOP_ID", shopID);
                            // Sent as a double extra, so the receiving screen must read it with
                            // getDoubleExtra.
                            i.putExtra("pay_number", payMoney);
                            startActivity(i);
                            finish();
                        }
                    }
                });
    }

    /**
     * Callback for both BaiduPayUtils channels. Code 0 is the only one that leads to the server
     * check, and code 1 only shows a toast. Every other code, listed or not, shows a toast and
     * then offers a retry through payError.
     */
    @Override
    public void handlepayResult(int stateCode, String payDesc) {
        LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
        switch (stateCode) {

            case 0:
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT)
                        .show();
                postPayResultCheck();
                break;
            case 1:
                Toast.makeText(mContext, "支付处理中", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
                payError();
                break;
            case 3:
                Toast.makeText(mContext, "不支持该种支付方式",
                        Toast.LENGTH_SHORT).show();
                payError();
                break;
            case 4:
                Toast.makeText(mContext, "无效的登陆状态", Toast.LENGTH_SHORT)
                        .show();
                payError();
                break;
            case 5:
                Toast.makeText(mContext, "登陆失败", Toast.LENGTH_SHORT).show();
                payError();
                break;
            case 6:
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                payError();
                break;
            case 7:
                Toast.makeText(mContext, "退出登录", Toast.LENGTH_SHORT).show();
                payError();
                break;
            default:
                Toast.makeText(mContext, "支付失败" + stateCode, Toast.LENGTH_SHORT)
                        .show();
                payError();
                break;
        }
    }

    /**
     * Applies one coupon toggle from the coupon dialog. The id is added or removed according to
     * the boolean status extra. choose_money, a string total, sets couponMoney, capped at
     * maxCouponMoney. The hongbao is then refitted to the new remainder and the net amount
     * redrawn.
     */
    class ChoseCouponReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The contains checks keep the id list free of duplicates, and removing an absent id
            // does nothing.
            if (intent.getBooleanExtra("status", false)) {
                if (!choseCouponIDS.contains(intent.getStringExtra("checked_id"))) {
                    choseCouponIDS.add(intent.getStringExtra("checked_id"));
                }
            } else {
                if (choseCouponIDS.contains(intent.getStringExtra("checked_id"))) {
                    choseCouponIDS.remove(intent.getStringExtra("checked_id"));
                }
            }
            // Example: with a cap of 20, a reported total of 25 is shown and used as 20. Only the
            // exact text "0.00" clears the coupon; any other value at or below the cap is shown
            // exactly as sent.
            if (Double.valueOf(intent.getStringExtra("choose_money")) > maxCouponMoney) {
                tvCoupon.setText(String.format("- ￥%s", df.format(maxCouponMoney)));
                couponMoney = maxCouponMoney;
            } else if (intent.getStringExtra("choose_money").equals("0.00")) {
                tvCoupon.setText("");
                couponMoney = 0;
            } else {
                tvCoupon.setText(String.format("- ￥%s", intent.getStringExtra("choose_money")));
                couponMoney = Double.valueOf(intent.getStringExtra("choose_money"));
            }
            // Example: amount 100, coupon now 5, redEnvelopMoney 80 and choseRedEnvelopMoney 90.
            // Since 80 is below 95 and 90 exceeds 80, the hongbao becomes the whole remainder of
            // 95 and the net is 0. If the coupon instead grows so that the remainder drops to 70,
            // the hongbao is clamped to 70. A hongbao of 0 is left untouched.
            if (redEnvelopMoney > 0) {
                if (redEnvelopMoney < (Double.valueOf(etPayNumber.getText().toString()) - couponMoney)) {
                    if (choseRedEnvelopMoney > redEnvelopMoney) {
                        redEnvelopMoney = (Double.valueOf(etPayNumber.getText().toString()) - couponMoney);
                    }
                    tvRedEnvelop.setText(String.format("- ￥%s", df.format(redEnvelopMoney)));
                } else {
                    tvRedEnvelop.setText(String.format("- ￥%s",
                            df.format(Double.valueOf(etPayNumber.getText().toString()) - couponMoney)));
                    redEnvelopMoney = Double.valueOf(etPayNumber.getText().toString()) - couponMoney;
                }
            }
            // Recomputed from the text field rather than from the previous payMoney, so the amount
            // text must still parse when the broadcast arrives.
            payMoney = Double.valueOf(etPayNumber.getText().toString()) - redEnvelopMoney - couponMoney;
            tvPayNumber.setText(String.format("实付：%s%s", "￥",
                    df.format(Double.valueOf(etPayNumber.getText().toString()) - couponMoney - redEnvelopMoney)));
        }
    }

    /**
     * Applies one hongbao toggle from the hongbao dialog. choose_money is the dialog's new total,
     * and it decides redEnvelopMoney against the remainder after couponMoney.
     */
    class ChoseRedEnvelopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("status", false)) {
                if (!choseRedEnvelopIDS.contains(intent.getStringExtra("checked_id"))) {
                    choseRedEnvelopIDS.add(intent.getStringExtra("checked_id"));
                }
            } else {
                // List.remove(Object) does nothing when the id is absent.
                choseRedEnvelopIDS.remove(intent.getStringExtra("checked_id"));
            }
            // Stored before the checks, so a later coupon change can compare against the total the
            // user asked for even when it is clamped below.
            choseRedEnvelopMoney = Double.valueOf(intent.getStringExtra("choose_money"));
            // Example with a remainder of 85: a total of 90 is clamped to 85 and the net shown is
            // 0.00. A total of 50 is used as sent, giving a net of 35, and 0 clears the hongbao. A
            // total exactly equal to 85 passes neither of the first two tests, so it also clears
            // the hongbao.
            if (choseRedEnvelopMoney > (Double.valueOf(etPayNumber.getText().toString())
                    - couponMoney)) {
                tvRedEnvelop.setText(String.format("- ￥%s", df.format(Double.valueOf
                        (etPayNumber.getText().toString()) - couponMoney)));
                redEnvelopMoney = Double.valueOf(etPayNumber.getText().toString()) - couponMoney;
                tvPayNumber.setText(String.format("实付：%s%s", "￥", df.format(0.00)));
                payMoney = 0;
            } else if (choseRedEnvelopMoney > 0 && choseRedEnvelopMoney < (Double.valueOf
                    (etPayNumber.getText().toString()) - couponMoney)) {
                tvRedEnvelop.setText(String.format("- ￥%s", intent.getStringExtra("choose_money")));
                redEnvelopMoney = Double.valueOf(intent.getStringExtra("choose_money"));
                tvPayNumber.setText(String.format("实付：%s%s", "￥",
                        df.format(Double.valueOf(etPayNumber.getText().toString()) - redEnvelopMoney - couponMoney)));
                payMoney = Double.valueOf(etPayNumber.getText().toString()) - redEnvelopMoney - couponMoney;
            } else {
                tvRedEnvelop.setText("");
                redEnvelopMoney = 0;
                tvPayNumber.setText(String.format("实付：%s%s", "￥", df.format(
                        Double.valueOf(etPayNumber.getText().toString()) - couponMoney)));
                payMoney = Double.valueOf(etPayNumber.getText().toString()) - couponMoney;
            }
        }
    }

    /**
     * Unregisters the two receivers registered in onCreate, once each, matching their single
     * registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(choseCouponReceiver);
        unregisterReceiver(choseRedEnvelopReceiver);
    }

    /**
     * Shown after any failed or cancelled payment result. The retry button rebuilds the same pay
     * dialog as the pay button, and each choice calls postPay again, which creates a new bill that
     * sends the stored serial number.
     */
    private void payError() {
        Dialog dialog = new AlertDialog.Builder(mContext).setMessage("支付失败！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNeutralButton("重新支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final PayDialog payDialog = new PayDialog(mContext, R.style.DialogStyleBottom);
                        payDialog.setCancelable(true);
                        payDialog.setCanceledOnTouchOutside(false);
                        payDialog.show();
                        Window window = payDialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        window.getWindowManager().getDefaultDisplay()
                                .getMetrics(displayMetrics);
                        lp.width = displayMetrics.widthPixels * 3 / 4;
                        lp.height = displayMetrics.heightPixels / 5;
                        window.setAttributes(lp);
                        window.setGravity(Gravity.CENTER);
                        window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);

                        payDialog.getLlAliPay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payDialog.dismiss();
                                postPay("支付宝");
                            }
                        });

                        payDialog.getLlBankPay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payDialog.dismiss();
                                postPay("银行卡");
                            }
                        });

                        payDialog.getLlBaiduPay().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payDialog.dismiss();
                                postPay("百度支付");
                            }
                        });
                        // The alert is dismissed after the pay dialog is shown, leaving the pay
                        // dialog alone on screen.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
}
