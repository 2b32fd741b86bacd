/*
 * Wraps one private SharedPreferences file, picking the typed setter or getter from the runtime
 * class of the value written or of the default read with. A key written with an Integer must be
 * read with an Integer default, and anything stored as text must be read with a String or null
 * default. putList and getList add a JSON array on top of the text path.
 */
package com.quateno.lubo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own preference store (one file, apart from the default preferences). A value is read
 * back as the type of the default it is read with.
 */
public class SpUtils {

    /**
     * Every method reaches the same file through this name; another name would read from a fresh,
     * empty file.
     */
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Booleans, ints, longs and floats keep their type; anything else is stored as its text, and
     * null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and the file in the background, so an
        // immediate get already sees the value.
        editor.apply();
    }

    /**
     * The default's class picks the branch: 0L boxes to Long and takes getLong, and a default of
     * any unlisted class must be a String or the last cast throws.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences preferences = preferences(context);
        Object value;
        if (defaultValue instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = preferences.getFloat(key, (Float) defaultValue);
        } else {
            value = preferences.getString(key, (String) defaultValue);
        }
        // Unchecked: a key written as an int and read with a Long default makes SharedPreferences
        // throw ClassCastException.
        return (T) value;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return get(context, key, defaultValue);
    }

    /**
     * A null default falls through every instanceof to getString, and getList relies on this.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return get(context, key, defaultValue);
    }

    /**
     * The list is stored as a JSON array.
     */
    public static void putList(Context context, String key, List<?> list) {
        // Stored as text, e.g. a list of "a" and "b" becomes the string ["a","b"].
        put(context, key, new Gson().toJson(list));
    }

    /**
     * An unset key gives an empty list.
     */
    public static <T> List<T> getList(Context context, String key, Class<T> itemClass) {
        List<T> list = new ArrayList<>();
        String json = getString(context, key, null);
        if (json != null) {
            Gson gson = new Gson();
            // Each element is converted on its own with itemClass; a stored value that is not a
            // JSON array makes getAsJsonArray throw.
            for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, itemClass));
            }
        }
        return list;
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
