/*
 * Wraps one SharedPreferences file in a lazily created singleton and offers typed get and save
 * pairs. Most typed methods pass the key, and for strings also the value, through EncryptionUtil
 * before touching storage, while the Normal pair uses key and value as given. Every save commits
 * at once through a single shared Editor. Objects are Java-serialized, Base64-encoded and then
 * stored through saveShareString. Reading one back means calling getShareString with the key, then
 * readObjectFromStream on its result.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferenceUtil {

    /**
     * preferences
     * */
    private static SharedPreferences sp;
    /**
     * Created by the first getInstance call; sp and editor are static and belong to that
     * instance's file.
     */
    private static SharedPreferenceUtil instance;
    private static SharedPreferences.Editor editor;

    /**
     * Only the spName of the first call is used; later calls get the same instance even when they
     * pass another name.
     */
    public static synchronized SharedPreferenceUtil getInstance(String spName, Context ctx) {
        if (instance == null) {
            instance = new SharedPreferenceUtil(spName, ctx);
        }
        return instance;
    }

    private SharedPreferenceUtil(String spName, Context ctx) {
        // Mode 0 is Context.MODE_PRIVATE; this one Editor is kept and reused by every save and by
        // clearAllDataInSP.
        sp = ctx.getSharedPreferences(spName, 0);
        editor = sp.edit();
    }

    /**
     * Removes every entry in the file, encoded-key and plain-key alike, and commits at once.
     */
    public void clearAllDataInSP() {
        editor.clear().commit();
    }

    public synchronized boolean getShareBoolean(String name) {
        String tmpName = EncryptionUtil.encodeStr(name);
        if (!TextUtils.isEmpty(tmpName)) {
            return sp.getBoolean(tmpName, false);
        }
        return false;
    }

    public synchronized void saveShareBoolean(String name, boolean flag) {
        String tmpName = EncryptionUtil.encodeStr(name);
        if (!TextUtils.isEmpty(tmpName)) {
            editor.putBoolean(tmpName, flag);
            editor.commit();
        }
    }

    /**
     * Returns -1 only when the encoded key is empty, and 0 when the key has no stored value, so a
     * stored 0 looks the same as a missing entry.
     */
    public synchronized int getShareInt(String name) {
        int tmp = -1;
        String tmpName = EncryptionUtil.encodeStr(name);
        if(TextUtils.isEmpty(tmpName))
            return tmp;

        return sp.getInt(tmpName, 0);
    }

    public synchronized void saveShareInt(String name, int value) {
        String tmpName = EncryptionUtil.encodeStr(name);
        if (!TextUtils.isEmpty(tmpName)) {
            editor.putInt(tmpName, value);
            editor.commit();
        }
    }

    public synchronized long getShareLong(String name) {
        long tmp = -1L;
        String tmpName = EncryptionUtil.encodeStr(name);
        if(TextUtils.isEmpty(tmpName))
            return tmp;

        return sp.getLong(tmpName, 0L);
    }

    public synchronized void saveShareLong(String name, long value) {
        String tmpName = EncryptionUtil.encodeStr(name);
        if (!TextUtils.isEmpty(tmpName)) {
            editor.putLong(tmpName, value);
            editor.commit();
        }
    }

    /**
     * Unlike the other getters this does not check the encoded key; a missing or empty stored
     * value returns "" without calling decodeStr.
     */
    public synchronized String getShareString(String name) {
        String retVal = "";
        String tmpName = EncryptionUtil.encodeStr(name);
        String tmp2 = sp.getString(tmpName, "");
        if(TextUtils.isEmpty(tmp2))
            return retVal;

        return EncryptionUtil.decodeStr(tmp2);
    }

    public synchronized void saveShareString(String name, String value) {
        String tmpName = EncryptionUtil.encodeStr(name);
        String tmp2 = EncryptionUtil.encodeStr(value);
        // If either the encoded key or the encoded value is empty nothing is written, so an
        // existing entry is left as it was rather than cleared.
        if (!TextUtils.isEmpty(tmpName) && !TextUtils.isEmpty(tmp2)) {
            editor.putString(tmpName, tmp2);
            editor.commit();
        }
    }

    /**
     * Reads with the raw key and returns the raw value, so it does not undo the encoding applied
     * by saveShareString.
     */
    public synchronized String getShareStringNormal(String name) {
        String tmp2 = sp.getString(name, "");
        if (TextUtils.isEmpty(tmp2)) {
            tmp2 = "";
        }
        return tmp2;
    }

    public synchronized void saveShareStringNormal(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    public synchronized float getShareFloat(String name) {
        String tmpName = EncryptionUtil.encodeStr(name);
        if (TextUtils.isEmpty(tmpName)) {
            return -1f;
        }
        return sp.getFloat(tmpName, 0f);
    }

    public synchronized void saveShareFloat(String name, float value) {
        String tmpName = EncryptionUtil.encodeStr(name);
        if (!TextUtils.isEmpty(tmpName)) {
            editor.putFloat(tmpName, value);
            editor.commit();
        }
    }

    /**
     * publish object to object stream, for save some data to sp
     * */
    public synchronized void saveObjectStream(String key, Object object) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        String strs = "";
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Base64.DEFAULT inserts line breaks; the resulting text then passes through encodeStr
            // again inside saveShareString.
            strs = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            oos.close();
            if(strs == null || strs.equals("")){
                return;
            }
            saveShareString(key, strs);
        } catch (Exception e) {
           // Any failure while serializing, such as an object that is not Serializable, leads to a
           // save attempt with an empty value.
           saveShareString(key, "");
        }
    }

    /**
     * read object from a Base64-encoded serialized string
     * */
    public synchronized Object readObjectFromStream(String objString) {
        // Expects the Base64 text itself, not a preference key. Returns null when the stream is
        // corrupt, unreadable or names an unknown class, after printing the stack trace.
        Object object = null;
        try {
            final byte[] mobileBytes = Base64.decode(objString.getBytes(), 0);
            ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
            ois.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }
}
