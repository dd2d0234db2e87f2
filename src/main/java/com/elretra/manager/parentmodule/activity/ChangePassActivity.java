package com.elretra.manager.parentmodule.activity;

/**
 * The help page of the Mine tab: its "url" under its "name".
 */
public class ChangePassActivity extends PageActivity {
}
