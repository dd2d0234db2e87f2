package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The WeChat share of event-5 adverts. WeChat's SDK isn't at hand: the title, content and image
 * address go to WeChat through the system's send intent, or a toast asks to install it first.
 */
public class ActionRouter {
    private static final String WECHAT = "com.tencent.mm";

    public static void shareToWeChat(Context context, String title, String content, String imgUrl) {
        if (context.getPackageManager().getLaunchIntentForPackage(WECHAT) == null) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WECHAT)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(imgUrl) ? content : content + "\n" + imgUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
