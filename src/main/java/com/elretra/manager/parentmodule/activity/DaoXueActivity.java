package com.elretra.manager.parentmodule.activity;

/**
 * A home page app or notice opens it; its own content is outside this source.
 */
public class DaoXueActivity extends PageActivity {
}
