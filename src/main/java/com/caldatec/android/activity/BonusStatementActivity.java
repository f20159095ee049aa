/*
 * Shows a fixed web page in a WebView under a title bar whose left label closes the screen. init
 * wires the back label, attaches a WebViewClient and calls loadUrl, which starts the page load and
 * opens a loading dialog that onPageFinished dismisses.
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

public class BonusStatementActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private WebView wv;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_statement_layout);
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
        wv = (WebView) findViewById(R.id.wv_bonus_statement);
        // Without this view in the layout, the screen shows only the title bar and no dialog is
        // opened.
        if (wv != null) {
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // loadUrl assigns the dialog right after starting the load, and page callbacks
                    // arrive later on the main thread, so the field is set when this runs.
                    loadingDialog.dismiss();
                }
            });
            loadUrl("http://www.bonus-site.example/hongbao/");
        }
    }

    /**
     * Does nothing when the WebView is absent; otherwise it starts the load and then opens the
     * dialog that onPageFinished closes.
     */
    public void loadUrl(String url) {
        if (wv != null) {
            wv.loadUrl(url);
            loadingDialog = CommonDialog.startLoadingDialog(this);
            wv.reload();
        }
    }
}
