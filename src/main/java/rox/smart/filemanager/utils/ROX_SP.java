/*
 * Typed key-value storage over one private Android SharedPreferences file. The public save/get
 * overloads forward to the inner helper, which reopens the file by name on every call, writes each
 * value with a synchronous commit and reads it back with a caller-given or fixed default. Bitmaps
 * are stored as Base64 text of a JPEG under a plain String key, so they share the key space with
 * String values. Each key should be read back with the type it was saved as, since Android throws
 * ClassCastException when the stored type differs.
 */
package rox.smart.filemanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ROX_SP
{
    public final String SHOW_HIDDEN = "SHOW_HIDDEN";

    private final long DEFAULT_LONG = 0;
    private final int DEFAULT_INTEGER = 0;
    /**
     * getFloat returns 1 rather than 0 for a missing key, unlike getInt and getLong, which return
     * 0.
     */
    private final float DEFAULT_FLOAT = 1;
    private final boolean DEFAULT_TRUE = true;
    private final boolean DEFAULT_FALSE = false;
    private final String DEFAULT_STRING = null;
    /**
     * Created once in the constructor; it holds the context used for every read and write.
     */
    private SharedPreferences sp;

    public ROX_SP(Context context)
    {
        sp = new SharedPreferences(context);
    }

    public void save(String key, boolean value)
    {
        sp.save(key, value);
    }

    public boolean getBoolean(String key)
    {
        return sp.read(key, DEFAULT_FALSE);
    }

    /**
     * A caller-supplied default replaces the fixed ones. The get name is overloaded by the type of
     * def, so a literal 5 picks the int version, 5L the long one and 5f the float one.
     */
    public boolean get(String key, boolean def)
    {
        return sp.read(key, def);
    }

    public void save(String key, String value)
    {
        sp.save(key, value);
    }

    public String getString(String key)
    {
        return sp.read(key, DEFAULT_STRING);
    }

    public String get(String key, String def)
    {
        return sp.read(key, def);
    }

    public void save(String key, int value)
    {
        sp.save(key, value);
    }

    public int getInt(String key)
    {
        return sp.read(key, DEFAULT_INTEGER);
    }

    public int get(String key, int def)
    {
        return sp.read(key, def);
    }

    public void save(String key, long value)
    {
        sp.save(key, value);
    }

    public long getLong(String key)
    {
        return sp.read(key, DEFAULT_LONG);
    }

    public long get(String key, long def)
    {
        return sp.read(key, def);
    }

    public void save(String key, float value)
    {
        sp.save(key, value);
    }

    public float getFloat(String key)
    {
        return sp.read(key, DEFAULT_FLOAT);
    }

    public float get(String key, float def)
    {
        return sp.read(key, def);
    }

    /**
     * Compresses at JPEG quality 100, so any alpha channel is lost, then Base64-encodes the bytes
     * with line wrapping. For example, a 30,000-byte JPEG becomes about 40,000 characters. The
     * text is saved through the String path, so getString on the same key returns it and save(key,
     * String) overwrites it.
     */
    public void save(String key, Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        sp.save(key, encodedImage);
    }

    /**
     * Reads with an empty-string default, so a missing key yields null instead of a decode
     * attempt. A present value should be text written by save(key, Bitmap); BitmapFactory returns
     * null when the decoded bytes are not an image.
     */
    public Bitmap get(String key)
    {
        Bitmap bitmap;
        String img = sp.read(key, "");
        if(!img.equalsIgnoreCase(""))
        {
            byte[] imageAsBytes = Base64.decode(img, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        }
        else
            bitmap = null;

        return bitmap;
    }

    /**
     * Its name shadows the framework type, which is why the framework class is written fully
     * qualified inside.
     */
    private class SharedPreferences
    {

        /**
         * Name of the single preference file that every read and write here opens, always in
         * MODE_PRIVATE.
         */
        private String MyPREFERENCES = "J_pref";
        private Context mContext;

        private SharedPreferences(Context context)
        {
            this.mContext = context;
        }

        private void save(String key, int value)
        {
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt(key, value);
            // commit writes to disk synchronously on the calling thread, so the value is persisted
            // once save returns.
            editor.commit();
        }

        private void save(String key, long value)
        {
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }

        private void save(String key, float value)
        {
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        }


        private void save(String key, String value)
        {
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }

        private void save(String key, boolean value)
        {
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }


        private String read(String key, String defaultValue)
        {
            String prefValue;
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // defaultValue comes back only when the key is absent, so getString's null default
            // passes straight through to callers.
            prefValue = sharedpreferences.getString(key, defaultValue);
            return prefValue;
        }

        private int read(String key, int defaultValue)
        {
            int prefValue;
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            prefValue = sharedpreferences.getInt(key, defaultValue);
            return prefValue;
        }

        private long read(String key, long defaultValue)
        {
            long prefValue;
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            prefValue = sharedpreferences.getLong(key, defaultValue);
            return prefValue;
        }

        private float read(String key, float defaultValue)
        {
            float prefValue;
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            prefValue = sharedpreferences.getFloat(key, defaultValue);
            return prefValue;
        }

        private boolean read(String key, boolean defaultValue)
        {
            boolean prefValue;
            android.content.SharedPreferences sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            prefValue = sharedpreferences.getBoolean(key, defaultValue);
            return prefValue;
        }


    }

}
