/*
 * Shows either the users the current user follows or the user's fans, chosen by the isFans string
 * extra from the launching intent. onCreate reads that extra before calling init, which sets the
 * layout, titles the screen from the extra and requests the matching list through NetService while
 * a loading dialog shows. The success listener closes the dialog, appends the response to
 * friendListResponses, binds a new FollowListAdapter and makes rows open a private chat. The error
 * listener only closes the dialog and logs.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.R;
import com.caldatec.android.adapter.FollowListAdapter;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.entity.FriendListResponse;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.view.TitleLayout;

import io.rong.imkit.RongIM;

import java.util.LinkedList;
import java.util.List;

/**
 * 消息关注或粉丝列表
 */
public class MessageFollowListActivity extends BaseActivity
{
    private final String TAG = getClass().getSimpleName();
    
    private Context context;
    
    // 是否是粉丝列表的标志符
    private String isFans;
    
    private TitleLayout titleLayout;
    
    private ListView followListView;
    
    private FollowListAdapter mFriendAdapter;
    
    private List<FriendListResponse> friendListResponses = new LinkedList<FriendListResponse>();
    
    private LoadingDialog loadingDialog;
    
    /*********
     * 生命周期
     *********/
    
    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Read before init because init uses it both for the title and as the request argument.
        isFans = getIntent().getStringExtra("isFans");
        
        init();
    }
    
    /*********
     * action
     *********/
    
    public void init()
    {
        context = MessageFollowListActivity.this;
        
        // The layout is set inside init here, so every findViewById below runs after it.
        setContentView(R.layout.message_follow_llist_ayout);
        
        titleLayout = (TitleLayout)findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // The null check guards the equals calls. The two ifs are independent and case-sensitive,
        // so a value such as "TRUE" matches neither.
        if (isFans != null)
        {
            if (isFans.equals("false"))
            {
                titleLayout.setTvCenter("关注");
            }
            if (isFans.equals("true"))
            {
                titleLayout.setTvCenter("粉丝");
            }
        }
        
        followListView = (ListView)findViewById(R.id.lv_follow);
        
        // Shown before the request is queued so that either callback has a dialog to dismiss.
        loadingDialog = CommonDialog.startLoadingDialog(context);
        // isFans is forwarded unchanged, including null, as the list selector for getFollowList.
        NetService.getInstance(this.TAG,new VolleyErrorListener(MessageFollowListActivity.this)).getFollowList(context,isFans,
                this.createReqSuccessListener(),this.createReqErrorListener());
    }
    
    /**
     * 网络请求成功
     */
    private Response.Listener<FriendListResponse> createReqSuccessListener()
    {
        return new Response.Listener<FriendListResponse>()
        {
            @Override
            public void onResponse(final FriendListResponse response)
            {
                loadingDialog.dismiss();
                
                followListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                        long id)
                    {
                        // The username is the chat target id and the nickname is the conversation
                        // title; the row position indexes this response's data, so row 2 uses
                        // getData().get(2).
                        RongIM.getInstance().startPrivateChat(context,
                            response.getData().get(position).getUsername() + "",
                            response.getData().get(position).getNickname());
                    }
                });
                
                // init sends one request per activity instance, so the list normally holds one
                // response after this.
                friendListResponses.add(response);
                
                mFriendAdapter =
                    new FollowListAdapter((Activity)context,MessageFollowListActivity.this.friendListResponses);
                followListView.setAdapter(mFriendAdapter);
                
            }
        };
    }
    
    /**
     * 网络请求失败
     */
    private Response.ErrorListener createReqErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On failure no adapter or click listener is set, so the list stays empty.
                loadingDialog.dismiss();
                
                Log.e(TAG,error.getMessage(),error);
                error.printStackTrace();
            }
        };
    }
}
