package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 SDK's cookie manager (not served by a registry): hands on to
 * android.webkit.CookieManager.
 */
public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    private static android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    public void removeSessionCookie() {
        system().removeSessionCookie();
    }

    public void removeAllCookie() {
        system().removeAllCookie();
    }

    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }
}
