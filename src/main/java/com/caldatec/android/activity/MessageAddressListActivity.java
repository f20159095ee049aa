/*
 * Shows the current user's friend list, plus two rows that open the follow list and the fans list.
 * init wires the title bar and both rows, then shows a loading dialog and requests the friend list
 * through NetService, passing listeners built by the two factory methods. Whichever listener
 * Volley calls first closes that dialog. On success, the response is appended to
 * friendListResponses, a fresh FollowListAdapter is bound over that list, and tapping a row opens
 * a private chat. The loadingDialog field is shared by init and both callbacks, so it must be
 * assigned before the request is sent.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

public class MessageAddressListActivity extends BaseActivity
{
    /**
     * Simple name of the runtime class, passed to NetService.getInstance as the request tag.
     */
    private final String TAG = getClass().getSimpleName();
    
    /**
     * Set to this activity in onCreate before init runs, because the click listeners and callbacks
     * use it and the success callback casts it to Activity.
     */
    private Context context;
    
    private TitleLayout titleLayout;
    
    private ListView friendListView;
    
    private LinearLayout llFollow;
    
    private LinearLayout llFans;
    
    private FollowListAdapter mFriendAdapter;
    
    /**
     * Holds whole responses rather than single friends; each successful response is appended and
     * the adapter is rebuilt over the full list.
     */
    private List<FriendListResponse> friendListResponses = new LinkedList<FriendListResponse>();
    
    private LoadingDialog loadingDialog;
    
    /*********
     * 生命周期
     *********/
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up every view by id.
        setContentView(R.layout.message_address_list_layout);
        
        context = MessageAddressListActivity.this;
        
        init();
    }
    
    /*********
     * action
     *********/
    
    public void init()
    {
        // 初始化titlelayout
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
        titleLayout.setTvCenter("消息");
        
        friendListView = (ListView)findViewById(R.id.lv_friend);
        
        llFollow = (LinearLayout)findViewById(R.id.ll_message_follow);
        // Both rows open the same activity with the isFans extra as the text "false" or "true",
        // not a boolean, because MessageFollowListActivity compares it with equals.
        llFollow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context,MessageFollowListActivity.class);
                intent.putExtra("isFans","false");
                startActivity(intent);
            }
        });
        
        llFans = (LinearLayout)findViewById(R.id.ll_message_fans);
        llFans.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context,MessageFollowListActivity.class);
                intent.putExtra("isFans","true");
                startActivity(intent);
            }
        });
        
        // Shown before the request is queued so that either callback has a dialog to dismiss.
        loadingDialog = CommonDialog.startLoadingDialog(context);
        NetService.getInstance(this.TAG,new VolleyErrorListener(MessageAddressListActivity.this)).getFriendList(context,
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
                
                // The click listener is only registered once data arrives. The row position
                // indexes straight into this response's data, so tapping row 0 opens a chat with
                // the first entry's username.
                friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                        long id)
                    {
                        // The username is used both as the chat target id and as the conversation
                        // title; only the id argument is converted to a string.
                        RongIM.getInstance().startPrivateChat(context,
                            response.getData().get(position).getUsername() + "",
                            response.getData().get(position).getUsername());
                    }
                });
                
                // init sends a single request per activity instance, so after this the list
                // normally holds one response.
                friendListResponses.add(response);
                
                mFriendAdapter =
                    new FollowListAdapter((Activity)context,MessageAddressListActivity.this.friendListResponses);
                
                friendListView.setAdapter(mFriendAdapter);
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
                // On failure the dialog is only closed and the error logged; the list stays empty
                // and no row click listener is set.
                loadingDialog.dismiss();
                
                // The tag comes from the context's class, which is this activity, so it matches
                // TAG.
                Log.e(context.getClass().getSimpleName(),error.getMessage(),error);
                error.printStackTrace();
            }
        };
    }
    
}
