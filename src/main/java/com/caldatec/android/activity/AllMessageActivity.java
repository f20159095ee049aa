package com.caldatec.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.AllMessageAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.CommentCreateSerializer;
import com.caldatec.android.entity.CommentListSerializer;
import com.caldatec.android.entity.CommentSerializer;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.xlistview.MyListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists comments for one crowd and lets the user post new ones, with pull-down refresh and paged
 * pull-up loading.
 */
public class AllMessageActivity extends BaseActivity implements View.OnClickListener, MyListView.IXListViewListener {
    private final String TAG = "AllMessageActivity";
    private EditText etMessage;
    private InputMethodManager imm;
    private Button btnSend;
    private View llInputMessage;
    private MyListView mListView;
    private AllMessageAdapter allMessageAdapter;
    private List<CommentListSerializer> commentListSerializers = new LinkedList<CommentListSerializer>();
    private int page;
    private Context mContext;
    private Handler mHandler;
    private LoadingDialog loadingDialog;
    private String crowd;
    private boolean isPullDownRefresh = false;
    private boolean isPullUpRefresh = false;
    private boolean isFirstRefresh = false;
    private boolean isSendMessage;
    private int count = 1;
    private String releated;
    private UpdateMessageReceiver updateMessageReceiver;
    private IntentFilter filter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_message_layout);
        filter = new IntentFilter();
        filter.addAction("delete_message");
        updateMessageReceiver = new UpdateMessageReceiver();
        // The app's "delete_message" broadcast reloads the list; onDestroy unregisters this receiver.
        registerAppReceiver(updateMessageReceiver, filter);
        mContext = this;
        mHandler = new Handler();
        init();
    }


    private void init() {
        llInputMessage = findViewById(R.id.ll_input_message);
        etMessage = (EditText) llInputMessage.findViewById(R.id.et_leave_message);
        imm = (InputMethodManager) etMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        btnSend = (Button) llInputMessage.findViewById(R.id.btn_send);
        crowd = getIntent().getStringExtra("crowd");
        releated = getIntent().getStringExtra("releated");
        btnSend.setOnClickListener(this);
        mListView = (MyListView) findViewById(R.id.xListView);
        mListView.getmFooterView().setVisibility(View.GONE);
        mListView.setPullLoadEnable(true, "查看更多");
        mListView.setPullRefreshEnable(true);
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one so the clicked row maps into the data list, which assumes one row
                // ahead of the items.
                String content = String.format("@%s ", commentListSerializers.get(position - 1).getUser().getNickname());
                etMessage.setText(content);
                CharSequence text = etMessage.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    // Puts the cursor after the inserted "@nickname " so typing continues from
                    // there.
                    Selection.setSelection(spanText, text.length());
                }
                etMessage.setFocusable(true);
                etMessage.setFocusableInTouchMode(true);
                etMessage.requestFocus();
                // Shows the keyboard 200 ms later, once focus has moved; this runs on a Timer
                // thread, not the UI thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        imm.showSoftInput(etMessage, 0);
                    }
                }, 200);
            }
        });
        isFirstRefresh = true;
        getAllMessage(crowd);
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pull-down always restarts at page 1 and turns "load more" back on.
                count = 1;
                isPullDownRefresh = true;
                mListView.setLoadDataComplete(false);
                mListView.setPullLoadEnable(true, "查看更多");
                getAllMessage(crowd);
            }
        }, 2000);

    }


    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // count is the 1-based page last loaded; nothing is fetched once it reaches page.
                if (count < page) {
                    count++;
                    isPullUpRefresh = true;
                    getAllMessage(crowd);
                }
            }
        }, 2000);
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private void getAllMessage(final String crowd) {
        NetService.getInstance(TAG, new VolleyErrorListener(mContext)).getLeaveMessage(mContext, String.valueOf(count), crowd, new Response.Listener<CommentSerializer>() {
            @Override
            public void onResponse(CommentSerializer commentSerializer) {
                // Assumes 10 items per page, e.g. count 25 gives 24/10+1 = 3 and count 30 gives 3;
                // count 0 gives 1 because integer division truncates -1/10 to 0.
                page = (commentSerializer.getCount() - 1) / 10 + 1;
                // Nothing below runs when results are null; an empty page still ends the load.
                if (commentSerializer.getResults() != null) {
                    if (page > 1) {
                        mListView.getmFooterView().setVisibility(View.VISIBLE);
                    }
                    // Only one load mode applies per response. A pull-down after a failed first load
                    // creates the adapter as the first-refresh branch does.
                    if (isPullDownRefresh) {
                        count = 1;
                        isPullDownRefresh = false;
                        commentListSerializers.clear();
                        commentListSerializers.addAll(commentSerializer.getResults());
                        if (allMessageAdapter == null) {
                            allMessageAdapter = new AllMessageAdapter(mContext, commentListSerializers, crowd,releated);
                            mListView.setAdapter(allMessageAdapter);
                        }
                        allMessageAdapter.updateAdapterData(commentListSerializers);
                        onLoad();
                    } else if (isPullUpRefresh) {
                        isPullUpRefresh = false;
                        commentListSerializers.addAll(commentSerializer.getResults());
                        allMessageAdapter.updateAdapterData(commentListSerializers);
                        onLoad();
                        // Reaching the last page turns off further loading and shows the
                        // end-of-data text.
                        if (count == page) {
                            mListView.setLoadDataComplete(true);
                            mListView.setPullLoadEnable(false, "没有更多数据！");
                        }
                    } else if (isFirstRefresh) {
                        count = 1;
                        isFirstRefresh = false;
                        commentListSerializers.clear();
                        commentListSerializers.addAll(commentSerializer.getResults());
                        allMessageAdapter = new AllMessageAdapter(mContext, commentListSerializers, crowd,releated);
                        mListView.setAdapter(allMessageAdapter);
                        onLoad();
                    }
                    // After a post or a delete broadcast, the list is replaced by the page just
                    // fetched, whichever branch ran above.
                    if (isSendMessage){
                        isSendMessage = false;
                        commentListSerializers.clear();
                        commentListSerializers.addAll(commentSerializer.getResults());
                        allMessageAdapter.updateAdapterData(commentListSerializers);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Ends the load as a response would; a failed page is asked for again next time.
                if (isPullUpRefresh) {
                    count--;
                }
                isPullDownRefresh = false;
                isPullUpRefresh = false;
                isSendMessage = false;
                onLoad();
                new VolleyErrorListener(mContext).onErrorResponse(volleyError);
                volleyError.printStackTrace();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Blank input sends nothing and shows a toast instead.
                if (StringUtils.isNotBlank(etMessage.getText().toString())) {
                    loadingDialog = CommonDialog.startLoadingDialog(mContext);
                    NetService.getInstance(TAG, new VolleyErrorListener(mContext)).postComment(mContext, crowd, etMessage.getText().toString(), new Response.Listener<CommentCreateSerializer>() {
                        @Override
                        public void onResponse(CommentCreateSerializer commentCreateSerializer) {
                            loadingDialog.dismiss();
                            // Only a non-blank created value clears the input and reloads page 1.
                            if (StringUtils.isNotBlank(commentCreateSerializer.getCreated())) {
                                imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                                etMessage.setText("");
                                isSendMessage = true;
                                count = 1;
                                getAllMessage(crowd);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            loadingDialog.dismiss();
                            volleyError.printStackTrace();
                        }
                    });
                } else {
                    Toast.makeText(mContext,"输入框输入数据不能为空！",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateMessageReceiver);
    }

    class UpdateMessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            isSendMessage = true;
            count = 1;
            getAllMessage(crowd);
        }
    }
}
