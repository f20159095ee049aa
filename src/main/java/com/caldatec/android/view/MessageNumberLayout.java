/*
 * Shows a message count in an inflated row, and a tap on that row opens the all-messages screen
 * with the crowd and releated strings last set on the view. The setters only store values; nothing
 * is sent until the click.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.activity.AllMessageActivity;

public class MessageNumberLayout extends LinearLayout {
    
    private LinearLayout llMessageNumber;
    private TextView tvMessageNumber;
    private String releated;
    private String crowd;
    private int page=0;
    
    public MessageNumberLayout(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.message_number_item, this);
        tvMessageNumber=(TextView) view.findViewById(R.id.tv_message_number);
        llMessageNumber=(LinearLayout) view.findViewById(R.id.ll_message_number);
        // The listener reads crowd and releated when the click happens, not at construction, so
        // setters called later still change what the launched screen receives; unset values are
        // passed as null extras.
        llMessageNumber.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllMessageActivity.class);
                // The bundle is empty, so putExtras adds nothing beyond the two string extras put
                // below.
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                intent.putExtra("crowd", crowd);
                intent.putExtra("releated", releated);
                context.startActivity(intent);
            }
        });
    }

    public void setMessageNumber(String num){
        tvMessageNumber.setText(num);
    }
    
    public void setCrowd(String crowd) {
        this.crowd = crowd;
    }

    
    public void setReleated(String releated) {
        this.releated = releated;
    }

    
}
