/*
 * Reads and writes typed values in one private SharedPreferences file. Writes pick a branch by the
 * runtime type of the value, and reads by the type of the default. Each write goes through one
 * Editor and is committed with apply, so a read right after sees the new value in memory while the
 * disk write may come later. Objects pass through encode when stored and decode when read; a
 * failure in either is logged and treated as no value.
 */
package com.caldatec.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * The app's one preferences file. Strings, numbers and booleans are stored as themselves;
 * any other Serializable value (a form holder, a List of ids) is stored as Base64 of its Java
 * serialization under its own slot, so a key can hold a text and an object side by side (a
 * username key holds both the cached "nickname-avatar" text and that user's hidden crowds).
 * <p>
 * A read returns the stored value when it has the default's type, else the default. With a
 * null or object default the object slot is read first.
 */
public class SharedPreferencesUtils {

    /**
     * Every stored value lives in the file with this name, so changing it leaves the old values
     * unread.
     */
    public static final String FILE_NAME = "caldatec_data";

    /** Prefix of the slot that holds a serialized object. */
    private static final String OBJECT_PREFIX = "object:";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object == null) {
            // A null value removes both slots of the key, the plain one and the object one, so
            // this is how a key is cleared completely.
            editor.remove(key).remove(OBJECT_PREFIX + key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Serializable) {
            String encoded = encode((Serializable) object);
            if (encoded == null) {
                // When serialization fails, nothing is written and any earlier value under the key
                // stays.
                return;
            }
            editor.putString(OBJECT_PREFIX + key, encoded);
        } else {
            Log.e("SharedPreferencesUtils", "cannot store " + object.getClass().getName() + " under " + key);
            return;
        }
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        // For example, with a default of new ArrayList<Integer>(), the decoded value is returned
        // only if it is an ArrayList. Any other List type gives back the default.
        if (defaultObject == null || !isPlain(defaultObject)) {
            Object object = decode(sp.getString(OBJECT_PREFIX + key, null));
            if (defaultObject != null) {
                // With a non-null object default, the method always returns here and never looks
                // at the plain slot.
                return defaultObject.getClass().isInstance(object) ? object : defaultObject;
            }
            if (object != null) {
                return object;
            }
        }
        // getAll gives the value with its stored type, and the isInstance check below decides. So
        // reading an Integer key with a Long default returns the default instead of throwing
        // ClassCastException.
        Object value = sp.getAll().get(key);
        if (defaultObject == null) {
            // A null default with no object stored returns whatever plain value is under the key,
            // or null.
            return value;
        }
        return defaultObject.getClass().isInstance(value) ? value : defaultObject;
    }

    /** Reads a value the hidden-crowd code keeps: the username text or a user's hidden crowd ids. */
    public static Object getHideCrowd(Context context, String key, Object defaultObject) {
        return getParam(context, key, defaultObject);
    }

    /** Stores the crowd ids a user has hidden, under that user's name. */
    public static void setHideCrowd(Context context, String key, List<Integer> hideCrowds) {
        setParam(context, key, hideCrowds);
    }

    /**
     * Wipes the whole file at logout: account, cached profiles and the session cookie (the
     * server has ended that session), so the next user starts clean.
     */
    public static void clearData(Context context) {
        // apply clears the values in memory at once and writes the empty file to disk in the
        // background.
        prefs(context).edit().clear().apply();
    }

    private static boolean isPlain(Object object) {
        return object instanceof String || object instanceof Integer || object instanceof Boolean
                || object instanceof Long || object instanceof Float;
    }

    private static String encode(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e("SharedPreferencesUtils", "cannot serialize " + object.getClass().getName(), e);
            return null;
        }
        // NO_WRAP keeps the text on one line, and decode uses the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Object decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Log.e("SharedPreferencesUtils", "cannot read stored object", e);
            return null;
        }
    }
}
