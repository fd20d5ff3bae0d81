/*
 * Each call builds a new ROX_SP on the given context and reads or writes a single int through its
 * get and save.
 */
package rox.smart.filemanager.utils;

import android.content.Context;

/**
 * Static int access to the same preferences file that ROX_SP uses.
 */
public class ROX_PreferenceUtils {

    public static int getInteger(Context context, String key, int def) {
        return new ROX_SP(context).get(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        new ROX_SP(context).save(key, value);
    }
}
