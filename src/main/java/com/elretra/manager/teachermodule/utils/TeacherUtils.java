/*
 * Static helpers for the teacher screens that wrap shared utilities: the logged-in teacher's
 * profile, chat-time formatting, Fresco controllers and image URLs, avatar loading, and a drawn
 * letter avatar. Each method works on its own and no state is kept between calls.
 */
package com.elretra.manager.teachermodule.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class TeacherUtils {

    /**
     * The logged-in teacher: user_id, details.name, avatar and sex.
     */
    public static PersonalModel getLoginInfo(Context context) {
        return UserManager.getInstance().getPersonalModel(context);
    }

    /**
     * A chat time from unix seconds: month, day and time.
     */
    public static String formatChatTime(long seconds) {
        // The seconds are handed to Utils.formatTime as a decimal string with format code 4.
        return Utils.formatTime(String.valueOf(seconds), 4);
    }

    public static DraweeController buildImageController(Uri uri) {
        // With auto-play, animated images start playing as soon as Fresco has loaded them.
        return Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
    }

    public static void showAvatar(Context context, String name, String sex, SimpleDraweeView view, String url) {
        Utils.loadAvatar(context, name, sex, view, url, 40);
    }

    public static ArrayList<String> buildImageUrls(Context context, ArrayList<String> uris) {
        // Builds a new list in input order, converting each entry with zero width and height and
        // the WH image type; an empty input gives an empty list.
        ArrayList<String> urls = new ArrayList<>();
        for (String uri : uris) {
            urls.add(Utils.getImageUrl(context, uri, 0, 0, Utils.IMGTYPE.WH));
        }
        return urls;
    }

    /**
     * A round avatar showing the name's last character, blue for sex "1", else pink.
     */
    public static Drawable createTextAvatar(Context context, final String name, String sex) {
        final int color = "1".equals(sex) ? 0xFF5B9BD5 : 0xFFE58BA8;
        // A single paint serves both the circle and the letter, so draw resets the colour on every
        // call, and setAlpha and setColorFilter affect both.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                paint.setColor(color);
                // The diameter is the shorter side, so 100x60 bounds give a circle of radius 30 at
                // the centre.
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
                // A null or empty name leaves only the coloured circle.
                if (!TextUtils.isEmpty(name)) {
                    paint.setColor(Color.WHITE);
                    // The letter is 40% of the bounds height: 100-px bounds give 40-px text, and
                    // the baseline drops a third of that, about 13 px, below the centre so the
                    // glyph sits near the middle.
                    paint.setTextSize(bounds.height() / 2.5f);
                    canvas.drawText(name.substring(name.length() - 1), bounds.exactCenterX(), bounds.exactCenterY() + paint.getTextSize() / 3, paint);
                }
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Translucent because the corners outside the circle are never painted.
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
