package com.elretra.manager.parentmodule.activity;

/**
 * The in-app web page: shows its "url" under its "title".
 */
public class WebViewActivity extends PageActivity {
}
