package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.AppResources;

/**
 * Base of the screens that the home page and the Mine tab open: a bar with the title they are
 * given ("title", else "name" or "function_name") and, when given a "url", that web page (a
 * relative one under Utils.getBaseUrl()).
 */
public abstract class PageActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.activity_page;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (title == null) {
            title = intent.hasExtra("name") ? intent.getStringExtra("name") : intent.getStringExtra("function_name");
        }
        ((TextView) findView(AppResources.IdRes.page_title)).setText(title);
        findView(AppResources.IdRes.page_back).setOnClickListener(v -> finish());
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            WebView webView = (WebView) findView(AppResources.IdRes.page_web);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(AppConfig.resolve(url.startsWith("http") ? url : Utils.getBaseUrl() + url));
        }
    }
}
