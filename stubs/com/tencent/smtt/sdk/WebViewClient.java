package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 SDK's web view client (not served by a registry): the system client, which
 * keeps followed links inside the view.
 */
public class WebViewClient extends android.webkit.WebViewClient {
}
