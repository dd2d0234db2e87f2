package com.elretra.manager.parentmodule.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The plain web page of home page apps (event 3), also opened by route: its "url" under its "title".
 */
@Route(path = "/login/WebViewNormalActivity")
public class WebViewNormalActivity extends PageActivity {
}
