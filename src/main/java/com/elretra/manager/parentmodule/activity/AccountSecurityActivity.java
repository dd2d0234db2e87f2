package com.elretra.manager.parentmodule.activity;

/**
 * A row of the Mine tab opens it; its own content is outside this source.
 */
public class AccountSecurityActivity extends PageActivity {
}
