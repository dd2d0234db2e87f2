package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

/**
 * Stand-in for the X5 SDK's web view (not served by a registry): a frame around the system
 * android.webkit.WebView, which does the work. Without the X5 core there is no X5 extension.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView webView;

    public interface X5WebViewExtension {
        Object invokeMiscMethod(String method, Bundle data);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public android.view.View getView() {
        return webView;
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }

    public void destroy() {
        webView.destroy();
    }

    public X5WebViewExtension getX5WebViewExtension() {
        return null;
    }
}
