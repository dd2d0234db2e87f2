package com.elretra.manager.parentmodule.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The student's main screen: the same tabs as the parent's, which read the user type themselves.
 */
@Route(path = "/parent/StudentIndexActivity")
public class StudentIndexActivity extends ParentIndexActivity {
}
