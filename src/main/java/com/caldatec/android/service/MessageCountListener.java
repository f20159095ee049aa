/*
 * Registered as RongIMClient's unread-count listener, it writes the total straight into the static
 * badge view held by MainActivity, so it has an effect only while that screen exists.
 */
package com.caldatec.android.service;

import android.view.View;

import com.caldatec.android.activity.MainActivity;

import io.rong.imlib.RongIMClient;

/**
 * 未读消息数监听：聊天服务中当前用户的未读总数变化时（收到消息、会话已读），
 * 更新主界面的未读角标 MainActivity.noread_msg_count（主界面未创建时不处理）：
 * 大于 0 显示数字，为 0 时隐藏（保留位置）。
 */
public class MessageCountListener implements RongIMClient.OnUnreadCountChangedListener {

    /** 聊天界面是否打开（ChatActivity 创建时置为 true，销毁时置为 false） */
    public static boolean isChatOpen = false;

    @Override
    public void onUnreadCountChanged(int total) {
        if (MainActivity.noread_msg_count == null) {
            return;
        }
        if (total > 0) {
            // The count is shown exactly as given, with no cap such as 99+.
            MainActivity.noread_msg_count.setText(total + "");
            MainActivity.noread_msg_count.setVisibility(View.VISIBLE);
        } else {
            MainActivity.noread_msg_count.setVisibility(View.INVISIBLE);
        }
    }
}
