package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.elretra.manager.commonmodule.api.AppConfig;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public enum IMGTYPE {
        WH
    }

    /**
     * Marks the session logged in, so a child switch only logs the new identity in.
     */
    public static void afterLogin(Context context) {
        UserManager.getInstance().setLoggedIn(true);
    }

    /**
     * Base of the web pages.
     */
    public static String getBaseUrl() {
        return AppConfig.resolve(AppConfig.webViewHost);
    }

    /**
     * Formats unix seconds (or milliseconds): mode 1 date, 2 date and time, 4 month, day and time.
     * A value that is not a number comes back as it is.
     */
    public static String formatTime(String time, int mode) {
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return time;
        }
        long t = Long.parseLong(time);
        String pattern = mode == 1 ? "yyyy-MM-dd" : mode == 4 ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time.length() > 10 ? t : t * 1000));
    }

    /**
     * Shows the avatar at url as a circle; without one, a plain colour by sex (1 male).
     */
    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView view, String url, int sizeDp) {
        view.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        view.getHierarchy().setPlaceholderImage(new ColorDrawable("1".equals(sex) ? 0xFF5B9BD5 : 0xFFE58BA8));
        int px = dip2px(context, sizeDp);
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(getImageUrl(context, url, px, px, IMGTYPE.WH)));
    }

    private static String absolute(String url) {
        return url.startsWith("http") ? url : AppConfig.baseUrl + url;
    }

    public static String getImageUrl(Context context, String url, int width, int height, IMGTYPE type) {
        return AppConfig.resolve(absolute(url)) + (width > 0 && height > 0 ? "?w=" + width + "&h=" + height : "");
    }

    public static String getVoiceUrl(Context context, String url) {
        return AppConfig.resolve(absolute(url));
    }

    public static String getFileUrl(Context context, String address) {
        return absolute(address);
    }

    public static String getDownloadDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return new File(path).isFile();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String stringOf(Object value) {
        return String.valueOf(value);
    }
}
