package com.elretra.manager.parentmodule.activity;

/**
 * The web page of the AI error book app (function 69).
 */
public class WebViewAiCuotiActivity extends PageActivity {
}
