/*
 * Shows the notification messages passed in the serializable intent extra "notify_message", one
 * NotifyLayout per message, stacked in a linear layout in list order. On creation it broadcasts
 * the action "gone_message_layout" for any registered receiver. The right title text clears the
 * shown rows after a confirmation dialog.
 */
package com.caldatec.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.caldatec.android.R;
import com.caldatec.android.entity.ListFeedlyGetResponse;
import com.caldatec.android.view.NotifyLayout;
import com.caldatec.android.view.TitleLayout;

import java.util.List;

/**
 * 通知消息列表
 */
public class NotifyMessageActivity extends BaseActivity {


    private LinearLayout llNotifyMessage;
    private TitleLayout titleLayout;

    private List<ListFeedlyGetResponse> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_message_activity);
        Intent intent = new Intent();
        intent.setAction("gone_message_layout");
        // The broadcast goes out on every creation of this screen, before any view is bound.
        sendBroadcast(intent);
        titleLayout = (TitleLayout) findViewById(R.id.ll_title);
        llNotifyMessage = (LinearLayout) findViewById(R.id.ll_push_message);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter("通知消息");
        titleLayout.setTvRight("清空");
        titleLayout.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new AlertDialog.Builder(NotifyMessageActivity.this)
                        .setMessage("是否清空全部纪录！")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the views are removed; the list field and the intent extra
                                // keep their items, so a re-created screen shows them again.
                                llNotifyMessage.removeAllViews();
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        // Unchecked cast of the serialized extra; each element becomes one NotifyLayout row.
        list = (List<ListFeedlyGetResponse>) getIntent().getSerializableExtra("notify_message");
        for (ListFeedlyGetResponse message :list) {
            NotifyLayout notifyLayout = new NotifyLayout(NotifyMessageActivity.this);
            notifyLayout.setData(message);
            llNotifyMessage.addView(notifyLayout);
        }
    }
}
