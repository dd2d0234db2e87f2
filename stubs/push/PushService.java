package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service behind PushManager (a push service, not to be had here): only this
 * device's registration id, made once and kept in the app's settings; no messages are pushed.
 */
public class PushService {

    public static String getRegistrationId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
