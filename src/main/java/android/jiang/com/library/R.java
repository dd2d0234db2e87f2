package android.jiang.com.library;

public final class R {

    public static final class string {
        /**
         * 应用程序名称
         */
        public static final int jiang_app_name = 2131755642;

        public static final int app_name = 2131755182;

        /**
         * 复制按键名称
         */
        public static final int copy = 2131755310;

        /**
         * 成功copy到粘贴板内
         */
        public static final int success_copy = 2131755843;

        /**
         * 对话框取消按钮
         */
        public static final int cancel = 2131755244;

        /**
         * 对话框确认按钮
         */
        public static final int sure = 2131755844;

    }
}
