package com.elretra.manager.parentmodule.activity;

/**
 * The home page's student activity apps (function ids 6 and 7): the activity page of the "url"
 * extra.
 */
public class ActiveListActivity extends StudentActiveMainActivity {
}
