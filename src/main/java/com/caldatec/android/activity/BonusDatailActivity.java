/*
 * Shows the detail screen for one red envelope. The id comes from the launching intent, and the
 * detail reply fills the picture, the rob text and the rob button; only after that reply arrives
 * is the envelope list requested and added below. The server's "now", start and end strings set a
 * state of not started, running or ended. In the not-started state a worker thread counts down
 * once a second, posts each HH:MM:SS string to a main-thread handler, and re-enables the button
 * when it finishes. Pressing the button posts a rob request, and tapping a list entry opens this
 * same screen for another id.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.RedEnvelopeListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.RedEnvelopeDialog;
import com.caldatec.android.dialog.RobBonusFailDialog;
import com.caldatec.android.entity.RedEnvelopeDetailSerializer;
import com.caldatec.android.entity.RedEnvelopeInfoSerializer;
import com.caldatec.android.entity.RedEnvelopeListResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.BonusItemLayout;
import com.caldatec.android.view.TitleLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包详情
 */
public class BonusDatailActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    private Activity context;// 上下文

    private LoadingDialog loadingDialog;

    private RedEnvelopeDialog redEnvelopeDialog;

    private RedEnvelopeDetailSerializer redEnvelopeDetailSerializer;

    private TitleLayout titleLayout; // 主标题

    private ImageView ivBonusDetailPic; // 红包的大图标

    private TextView tvRobInfo; // 抢了多少次，抢到多少钱

    private TextView tvBonusStatement; // 申请声明

    private LinearLayout llBonusTime; // 活动倒计时
    private TextView tvBonusTime; // 倒计时时间

    private Button btnRobInfo; // 立即抢红包

    private ListView lvBonusList; // 红包列表
    private RelativeLayout rlRobAnotherBonus; // 红包列表标题
    private List<RedEnvelopeInfoSerializer> redEnvelopeInfoSerializerLists = new ArrayList<RedEnvelopeInfoSerializer>();
    private RedEnvelopeListAdapter redEnvelopeListAdapter;

    private LinearLayout llBonusList; // 展示红包列表的LinearLayout


    /**
     * Id of the shown envelope, read from the "red_envelop_id" extra (0 when the extra is absent)
     * and sent with the detail and rob requests; both item click handlers overwrite it before
     * passing it on.
     */
    private int redEnvelopId;

    /**
     * Countdown text shared with MyThread: CountDownTime seeds it without padding, and each tick
     * clears it and rebuilds it zero-padded before copying it into the message bundle.
     */
    private StringBuffer time = new StringBuffer();

    /**
     * Remaining hours, minutes and seconds before the start, split out by CountDownTime and
     * decremented with borrowing by MyThread.
     */
    private int houre, min, sec;

    private int bonusState; // 红包的状态：0 未开始，1 进行中，2 已结束

    /**
     * Whole seconds left until the start; MyThread lowers it once per tick and stops when it
     * reaches 0.
     */
    private long totalSec;

    private DisplayMetrics displayMetrics = new DisplayMetrics();
    // 实例化一个红包列表的item
    private BonusItemLayout bonusItemLayout;

    /**
     * Created in init on the main thread, so messages posted by MyThread are handled there and may
     * update views.
     */
    private Handler handler;

    private MyThread myThread;

    /**
     * Passed unchanged as the numeric argument of the list request; nothing in this class changes
     * it.
     */
    private int count = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.bonus_detail_layout);
        // Read before init so the rob button and the detail request both see this id.
        redEnvelopId = getIntent().getIntExtra("red_envelop_id", 0);
        init();
        // The loading dialog is dismissed by both detail callbacks and by both list callbacks.
        loadingDialog = CommonDialog.startLoadingDialog(context);
        // A failure of this request goes to the listener that dismisses the loading dialog and
        // shows a short "fail" toast.
        NetService.getInstance(TAG, new VolleyErrorListener(context)).getRedEnvelopeDetail(context, redEnvelopId,
                createRedEnvelopeDetailSuccessListener(), createRobRedEnvelopeErrorLintener());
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


        ivBonusDetailPic = (ImageView) findViewById(R.id.iv_bonus_detail_pic);
        tvRobInfo = (TextView) findViewById(R.id.tv_rob_info);

        tvBonusStatement = (TextView) findViewById(R.id.tv_bonus_statement);
        btnRobInfo = (Button) findViewById(R.id.btn_rob_now);
        btnRobInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rob request for the current id; its reply is parsed by the rob success listener,
                // while a failure only prints the stack trace.
                NetService.getInstance(TAG, new VolleyErrorListener(context)).postRobRedEnvelope(context, "list", redEnvelopId, createRobRedEnvelopeSuccessListener(), createRedEnvelopeDetailErrorListener());
            }
        });

        tvBonusStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BonusStatementActivity.class);
                startActivity(intent);
            }
        });
        lvBonusList = (ListView) findViewById(R.id.lv_bonus_list);
        llBonusTime = (LinearLayout) findViewById(R.id.ll_bonus_time);
        tvBonusTime = (TextView) findViewById(R.id.tv_bonus_time);

        llBonusList = (LinearLayout) findViewById(R.id.rl_red_envelope_list);
        rlRobAnotherBonus = (RelativeLayout) findViewById(R.id.rl_rob_another_bonus);
        // 红包列表标题：查看所有有红包活动的商家
        rlRobAnotherBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BonusShopListActivity.class));
            }
        });

        /**
         * 拿到倒计时的时间，在 handler里面更新
         */
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 957 and the "time" key must match what MyThread puts into each message, or
                    // the text never updates.
                    case 957: // 更新倒计时
                        tvBonusTime.setText(msg.getData().getString("time"));
                        break;
                }
            }
        };
        // 点击红包列表进行红包的跳转
        lvBonusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes into redEnvelopeInfoSerializerLists, which the list success
                // callback fills.
                redEnvelopId = redEnvelopeInfoSerializerLists.get(position).getId();
                Intent intent = new Intent(context, BonusDatailActivity.class);
                intent.putExtra("red_envelop_id", redEnvelopId);
                startActivity(intent);

            }
        });
    }

    // 获取红包详情的成功回调
    private Response.Listener<RedEnvelopeDetailSerializer> createRedEnvelopeDetailSuccessListener() {
        return new Response.Listener<RedEnvelopeDetailSerializer>() {
            @Override
            public void onResponse(RedEnvelopeDetailSerializer response) {
                loadingDialog.dismiss();
                redEnvelopeDetailSerializer = response;
                // 拿到的红包详情图片
                ImageUtil.setImage(StringUtils.getThumbPath(context, redEnvelopeDetailSerializer.getGallery().get(1).getImage(), 500), R.drawable.pay_place_default, ivBonusDetailPic);

                // All three timestamps share this pattern, and comparing their millisecond values
                // picks the state: with start 10:00 and now 09:30 the state is 0; with end 12:00
                // and now 12:30 it is 2; a now equal to the start or the end counts as 1.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date begintime_1970 = null;
                Date nowtime_1970 = null;
                try {
                    nowtime_1970 = df.parse(redEnvelopeDetailSerializer.getNow());
                    begintime_1970 = df.parse(redEnvelopeDetailSerializer.getStart_time());
                    Date endtime_1970 = df.parse(redEnvelopeDetailSerializer.getEnd_time());
                    if (begintime_1970.getTime() > nowtime_1970.getTime()) {
                        bonusState = 0;
                    } else if (endtime_1970.getTime() < nowtime_1970.getTime()) {
                        bonusState = 2;
                    } else {
                        bonusState = 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (bonusState == 0) {
                    tvRobInfo.setVisibility(View.GONE);
                    llBonusTime.setVisibility(View.VISIBLE);
                    btnRobInfo.setBackgroundColor(getResources().getColor(R.color.gray_text));
                    btnRobInfo.setText(R.string.bonus_no_begin);
                    btnRobInfo.setEnabled(false);
                    // Counts down from the gap between start and now; the button stays disabled
                    // until MyThread re-enables it.
                    CountDownTime(begintime_1970, nowtime_1970);

                } else if (bonusState == 1) {
                    llBonusTime.setVisibility(View.GONE);
                    tvRobInfo.setVisibility(View.VISIBLE);
                    // The point's index cuts the balance to its integer part, so "12.50" is shown
                    // as "12".
                    int point = redEnvelopeDetailSerializer.getBalance().indexOf(".");
                    String robInfo;
                    if (redEnvelopeDetailSerializer.getVisitor() == 0) {
                        robInfo = getResources().getString(R.string.rob_number_zero);
                    } else {
                        robInfo = redEnvelopeDetailSerializer.getVisitor() + getResources().getString(R.string.rob_number)
                                + redEnvelopeDetailSerializer.getBalance().substring(0, point) + "元";
                    }
                    tvRobInfo.setText(robInfo);

                    // The button stays enabled only when the reply's has_rush flag is set;
                    // otherwise it is disabled and greyed out.
                    if (response.isHas_rush()) {
                        btnRobInfo.setEnabled(true);
                    } else {
                        btnRobInfo.setEnabled(false);
                        btnRobInfo.setBackgroundColor(getResources().getColor(R.color.gray_text));
                    }
                } else {
                    // The ended state formats the balance to two decimals, so "12.5" becomes
                    // "12.50", and it always uses the visitor-count text, even for zero visitors.
                    double balance = Double.valueOf(redEnvelopeDetailSerializer.getBalance());
                    String balanceText = String.format("%.2f", balance);
                    String robInfo = redEnvelopeDetailSerializer.getVisitor() + getResources().getString(R.string.rob_number) + balanceText + "元";
                    tvRobInfo.setText(robInfo);

                    llBonusTime.setVisibility(View.GONE);
                    tvRobInfo.setVisibility(View.VISIBLE);
                    btnRobInfo.setEnabled(false);
                    btnRobInfo.setBackgroundColor(getResources().getColor(R.color.gray_text));
                    btnRobInfo.setText(R.string.bonus_out_time);
                }
                // 展示红包列表信息
                NetService.getInstance(TAG, new VolleyErrorListener(context)).getRedEnvelopList(context, count, createRedEnvelopeListSuccessListener(), createRedEnvelopeListErrorListener());
            }
        };
    }

    // 请求失败时只打印异常
    private Response.ErrorListener createRedEnvelopeDetailErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    // 展示红包列表的成功回调
    private Response.Listener<RedEnvelopeListResponse> createRedEnvelopeListSuccessListener() {
        return new Response.Listener<RedEnvelopeListResponse>() {
            @Override
            public void onResponse(RedEnvelopeListResponse response) {

                loadingDialog.dismiss();
                // Clearing first keeps the backing list equal to the latest reply; llBonusList
                // itself is not cleared, so rows are appended to whatever it already holds.
                redEnvelopeInfoSerializerLists.clear();
                redEnvelopeInfoSerializerLists.addAll(response.getResults());

                for(final RedEnvelopeInfoSerializer redEnvelopeInfoSerializer : redEnvelopeInfoSerializerLists) {
                    bonusItemLayout = new BonusItemLayout(context);
                    bonusItemLayout.setData(redEnvelopeInfoSerializer);
                    // Each row captures its own entry through the final loop variable, opens a new
                    // detail screen for that id and finishes this one, so the back stack does not
                    // grow.
                    bonusItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redEnvelopId = redEnvelopeInfoSerializer.getId();
                            Intent intent = new Intent(context, BonusDatailActivity.class);
                            intent.putExtra("red_envelop_id", redEnvelopId);
                            startActivity(intent);
                            finish();
                        }
                    });
                    llBonusList.addView(bonusItemLayout);
                }
            }
        };
    }

    // 展示红包列表的错误回调
    private Response.ErrorListener createRedEnvelopeListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                error.printStackTrace();
            }
        };
    }

    // 请求抢红包的成功回调
    private Response.Listener<JSONObject> createRobRedEnvelopeSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getDouble throws JSONException when "money" is absent, which sends a reply
                    // without a prize into the catch block below.
                    double money = response.getDouble("money");
                    String moneyText = String.format("%.2f", money);
                    // Locking the button first stops a second press from sending another rob
                    // request.
                    btnRobInfo.setEnabled(false);
                    btnRobInfo.setBackgroundColor(getResources().getColor(R.color.gray_text));
                    btnRobInfo.setText(R.string.joined_rob);

                    // If "hongbao_limit" is missing, the exception comes after the button is
                    // already locked, and the catch block then checks the status.
                    double bonus_limit = response.getDouble("hongbao_limit");
                    String limit = String.format("%.2f", bonus_limit);

                    redEnvelopeDialog = new RedEnvelopeDialog(context, R.style.DialogStyleBottom, moneyText, limit);
                    redEnvelopeDialog.setCancelable(true);
                    redEnvelopeDialog.setCanceledOnTouchOutside(true);
                    redEnvelopeDialog.show();

                    Window window = redEnvelopeDialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams lp;
                    lp = window.getAttributes();
                    // 注意获取手机窗体的方法：getWindowManager()
                    window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // The window size comes from the dialog's own width and height, not from the
                    // screen metrics.
                    lp.width = redEnvelopeDialog.getDialogWidth();
                    lp.height = redEnvelopeDialog.getDialogHeight();
                    window.setAttributes(lp);
                    window.setGravity(Gravity.CENTER);
                    window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);

                    // 红包添加成功之后的广播
                    Intent intent = new Intent();
                    // Sent after every successful rob so that any receiver of this action can
                    // react to the new coupon.
                    intent.setAction("com.caldatec.android.get_coupon");
                    sendBroadcast(intent);
                } catch (JSONException e) {
                    // 没有金额时，按失败状态弹出提示
                    try {
                        String status = response.getString("status");
                        // Only a "fail" status shows the failure dialog; any other status does
                        // nothing, and a missing status only prints the trace.
                        if (status.equals("fail")) {
                            RobBonusFailDialog robBonusFailDialog = new RobBonusFailDialog(context, R.style.DialogStyleBottom);
                            robBonusFailDialog.setCancelable(true);
                            robBonusFailDialog.setCanceledOnTouchOutside(true);
                            robBonusFailDialog.show();
                            Window window = robBonusFailDialog.getWindow();
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            WindowManager.LayoutParams lp;
                            lp = window.getAttributes();
                            // 注意获取手机窗体的方法：getWindowManager()
                            window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            lp.width = robBonusFailDialog.getDialogWidth();
                            lp.height = robBonusFailDialog.getDialogHeight();
                            window.setAttributes(lp);
                            window.setGravity(Gravity.CENTER);
                            window.setWindowAnimations(R.style.DeleteImageDialogAnimStyle);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        };
    }

    // 请求失败的提示
    private Response.ErrorListener createRobRedEnvelopeErrorLintener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        };
    }

    /**
     * 开始倒计时，传入两个参数：开始时间，现在时间
     */
    public void CountDownTime(Date begintime_1970, Date nowtime_1970) {
        // Worked example: a gap of 3,725,000 ms gives houre 1, then min (3,725,000 − 3,600,000) /
        // 60,000 = 2, and sec 3725 % 60 = 5.
        houre = (int) ((begintime_1970.getTime() - nowtime_1970.getTime()) / 3600000L);
        min = (int) ((begintime_1970.getTime() - nowtime_1970.getTime() - houre * 3600000) / 60000L);
        // Seconds come from the whole-second gap modulo 60, independent of the hour and minute
        // split.
        sec = (int) ((begintime_1970.getTime() - nowtime_1970.getTime()) / 1000L % 60L);

        // For the same gap, totalSec is 3725, which bounds the number of ticks MyThread runs.
        totalSec = (begintime_1970.getTime() - nowtime_1970.getTime()) / 1000L;
        // Seed text such as "1:2:5"; the first tick replaces it with padded text before anything
        // is shown.
        time.append(houre + ":" + min + ":" + sec);

        myThread = new MyThread();
        myThread.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Raises the static flag through setClooseThread(true) on both classes whenever this
        // screen finishes, including from the title's back text and from a list row click.
        RedEnvelopeListAdapter.setClooseThread(true);
        BonusItemLayout.setClooseThread(true);
    }

    /**
     * Background ticker that runs until totalSec reaches 0 or all of houre, min and sec reach
     * zero. On each tick it decrements seconds, borrows from minutes and then hours (for example
     * 1:00:00 becomes 00:59:59), rebuilds the padded text, posts it to the handler as message 957,
     * and sleeps one second. When the loop ends it re-enables the rob button on the UI thread.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            while (totalSec > 0) {
                totalSec--;
                // When sec is already 0, the borrow sets it to 59 and takes one from min, or from
                // houre when min is 0.
                if (sec != 0) {
                    sec--;
                } else {
                    sec = 59;
                    if (min != 0) {
                        min--;
                    } else if (houre != 0) {
                        min = 59;
                        houre--;
                    } else {
                        // All fields are zero here, so the loop ends even if totalSec is still
                        // positive.
                        break;
                    }
                }

                // Each field is padded to two digits, so 5 h 3 min 9 s is shown as "05:03:09";
                // hours of 100 or more simply show all their digits.
                if (houre < 10) {
                    time.delete(0, time.length());
                    time.append("0" + houre);
                } else {
                    time.delete(0, time.length());
                    time.append(houre);
                }
                time.append(":");
                if (min < 10) {
                    time.append("0" + min);
                } else {
                    time.append(min);
                }
                time.append(":");
                if (sec < 10) {
                    time.append("0" + sec);
                } else {
                    time.append(sec);
                }
                // A new Message and Bundle on each tick, so a message the handler has not yet
                // processed is never changed.
                Message message = new Message();
                message.what = 957;
                Bundle bundle = new Bundle();
                bundle.putString("time", time.toString());
                message.setData(bundle);
                handler.sendMessage(message);
                try {
                    // One tick per second; an interrupt only prints the trace, and the loop goes
                    // on without finishing that sleep.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 倒计时结束，在主线程恢复按钮
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnRobInfo.setEnabled(true);
                    btnRobInfo.setBackgroundColor(getResources().getColor(R.color.background));
                    btnRobInfo.setText(R.string.rob_now);
                }
            });

        }
    }
}
