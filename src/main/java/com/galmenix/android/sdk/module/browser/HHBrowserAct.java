package com.galmenix.android.sdk.module.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.HHActivity;

/**
 * A small browser for the SDK's H5 pages (extras url, title, ignore: keep the given title).
 */
public class HHBrowserAct extends HHActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.hh_activity_browser_layout;
    }

    @Override
    protected void doOnCreate(Bundle bundle) {
        String title = getIntent().getStringExtra("title");
        boolean ignore = getIntent().getBooleanExtra("ignore", false);
        setTitle(title == null ? "" : title);
        initActionBar((Toolbar) findViewById(R.id.toolbar));
        WebView web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!ignore && !TextUtils.isEmpty(view.getTitle())) setTitle(view.getTitle());
            }
        });
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
