/*
 * Reads and writes one private SharedPreferences file, k12_config. put chooses the typed setter by
 * the value's class and otherwise stores Gson JSON. get reads that string back through Gson, and
 * saveObject and readObject store Java-serialized objects as Base64 text. Each write uses apply,
 * so it returns before the file is written.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's saved settings.
 */
public class SpUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("k12_config", Context.MODE_PRIVATE);
    }

    /**
     * Strings, booleans, ints and longs are stored as such; any other object as JSON.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value also lands here and is stored as the text "null", which get turns back
            // into null.
            editor.putString(key, new Gson().toJson(value));
        }
        editor.apply();
    }

    public static <T> T get(Context context, String key, Class<T> type) {
        // Reads only string entries; a key written as a boolean, int or long makes getString throw
        // ClassCastException.
        String json = sp(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // The long is boxed to Long, so put takes its putLong branch.
        put(context, key, value);
    }

    public static void remove(Context context, String... keys) {
        SharedPreferences.Editor editor = sp(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void saveObject(Context context, String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP keeps the text on one line, and readObject decodes it with the same flag; if
            // serializing fails, the stack trace is printed and nothing is stored.
            put(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object readObject(Context context, String key) throws Exception {
        String data = sp(context).getString(key, null);
        // A missing key gives null; corrupt data or a changed class throws to the caller.
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
            return in.readObject();
        }
    }
}
