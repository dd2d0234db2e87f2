package com.elretra.manager.parentmodule.activity;

/**
 * A row of the error book opens it; its own content is outside this source.
 */
public class ErrorLianXiReviseActivity extends PageActivity {
}
