/*
 * Shows the protocol page in a WebView. init sets the back button and a WebViewClient, then
 * loadUrl starts the load and opens a loading dialog, which onPageFinished dismisses. The dialog
 * field is written in loadUrl and read in the client's callback, so loadUrl must run before a page
 * can finish.
 */
package com.caldatec.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldatec.android.R;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.view.TitleLayout;

public class ProtocolActivity extends BaseActivity { 
	private TitleLayout titleLayout;
	private WebView wv;
	private LoadingDialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_layout);
		init();
	}
	
	public void init(){
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProtocolActivity.this.finish();
			}
		});
		wv = (WebView) findViewById(R.id.wv_protocol);
		// The page is only loaded when the layout contains the WebView.
		if (wv != null) {
			wv.setWebViewClient(new WebViewClient() {  
			  
	            @Override  
	            public void onPageFinished(WebView view, String url) {  
	                // Dismisses the dialog that loadUrl opened.
	                loadingDialog.dismiss();  
	            }  
	        });  
			loadUrl("http://www.appmaker.example/protocol/");
		}
	}


	public void loadUrl(String url){
		if (wv != null) {
			wv.loadUrl(url);
			// Opened after the load starts. onPageFinished arrives later on the main thread, so
			// the field is set by then.
			loadingDialog = CommonDialog.startLoadingDialog(this);
			wv.reload();
		}
	}
}
