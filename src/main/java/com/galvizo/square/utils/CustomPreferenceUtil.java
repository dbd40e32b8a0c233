/*
 * Wraps Android SharedPreferences for named private files with typed put and get helpers, key
 * removal, clearing of a whole file, and storage of serialized objects as Base64 text. Each helper
 * opens the file by name in MODE_PRIVATE on every call, and each write uses the synchronous
 * commit(). saveObject serializes an object, Base64-encodes it and stores it through putString;
 * readObject fetches that string through getString and rebuilds the object in
 * readObjectFromStream, so both calls must use the same file name and key. With a null Context,
 * writes do nothing and reads return defaults: null for strings, false, or 0.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class CustomPreferenceUtil {
    public static final String SP_NAME_FAILED = "com.galvizo.convmobisdk.falied";
    public static final String SP_NAME_FAILED_ACTIVE = "com.galvizo.convmobisdk.failed.active";
    public static final String SP_NAME_IS_ACTIVE = "com.galvizo.convmobisdk.isactive";


	/**
	 * 存储一个String类型的值到SharePreferences中
	 * 
	 * @param ctx
	 *            Context
	 * @param spName
	 *            SharePreferences对应文件的名字
	 * @param key
	 *            String类型 要存入String值的key
	 * @param values
	 *            String类型 要存入String数值
	 */
	public static void putString(Context ctx, String spName, String key,
			String values) {
		if (ctx != null) {
			SharedPreferences sPreferences = ctx.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			if (sPreferences != null) {
				Editor editor = sPreferences.edit();
				editor.putString(key, values);
				// commit() writes to disk on the calling thread and returns whether it succeeded;
				// that result is dropped here.
				editor.commit();
			}
		}

	}

	/**
	 * 从sharePreference中获取对应的String数据
	 * 
	 * @param ctx
	 *            Context
	 * @param spName
	 *            SharePreferences对应文件的名字
	 * @param key
	 *            String类型 要存入String值的key
	 * @return String类型 从SharePreference中读取
	 */
	public static String getString(Context ctx, String spName, String key) {
		// Starts as null so a null Context yields null, while a missing key yields "" from
		// getString's default; callers see two different empty results.
		String value = null;
		if (ctx != null) {
			SharedPreferences sPreferences = ctx.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			value = sPreferences.getString(key, "");
		}

		return value;
	}

	/**
	 * 存入一个long类型的值到SharedPreferences
	 * 
	 * @param ctx
	 *            Context
	 * @param spName
	 *            SharePreferences对应文件的名字
	 * @param key
	 *            String类型 要存入String值的key
	 * @param values
	 *            long类型 要存入long类型的值
	 */
	public static void putLong(Context ctx, String spName, String key,
			long values) {
		if (ctx != null) {
			SharedPreferences sPreferences = ctx.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			if (sPreferences != null) {
				Editor editor = sPreferences.edit();
				editor.putLong(key, values);
				editor.commit();
			}
		}

	}

	/**
	 * 存入一个boolean类型的值到SharedPreferences
	 * 
	 * @param ctx
	 *            Context
	 * @param spName
	 *            SharePreferences对应文件的名字
	 * @param key
	 *            String类型 要存入String值的key
	 * @param values
	 *            boolean类型 要存入boolean类型的键值
	 */
	public static void putBoolean(Context ctx, String spName, String key,
			boolean values) {
		if (ctx != null) {
			SharedPreferences sPreferences = ctx.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			if (sPreferences != null) {
				Editor editor = sPreferences.edit();
				editor.putBoolean(key, values);
				editor.commit();
			}
		}
	}

	/**
	 * 从 SharePreferences中获取对应的 Boolean数据
	 * 
	 * @param ctx
	 *            Context
	 * @param spName
	 *            SharePreferences对应文件的名字
	 * @param key
	 *            String类型 要存入String值得key
	 * @return boolean类型从SharePreferences读取出来的boolean值
	 */
	public static boolean getBoolean(Context ctx, String spName, String key) {
		boolean result = false;
		if (ctx != null) {
			SharedPreferences sPreferences = ctx.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			// A missing key also returns false, so a stored false cannot be told apart from an
			// absent entry.
			result = sPreferences.getBoolean(key, false);
		}

		return result;
	}

	/**
	 * 从sharePreference中获取对应的long类型数据
	 * 
	 * @param ctx
	 *            Context
	 * @param spName
	 *            SharePreferences对应文件的名字
	 * @param key
	 *            String类型 要存入String值的key
	 * @return long类型 从SharePreference中读取
	 */
	public static long getLong(Context ctx, String spName, String key) {
		long result = 0;
		if (ctx != null) {
			SharedPreferences sPreferences = ctx.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			// As with getBoolean, an absent key and a stored 0 both come back as 0.
			result = sPreferences.getLong(key, 0);
		}

		return result;
	}

	/**
	 * 取得指定名字的XML文件句柄
	 * 
	 * @param context
	 *            Context
	 * @param name
	 *            xml文件名
	 * @return SharedPreferences句柄
	 */
	public static SharedPreferences getSharedPreferences(Context context,
			String name) {
		// The only helper that returns null for a missing Context instead of a default value.
		if (context == null) {
			return null;
		}

		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 从指定SharedPreference当中删除键值key值
	 * 
	 * @param ctx
	 *            Context
	 * @param file
	 *            XML 文件名
	 * @param key
	 *            要删除的键值
	 */
	public static boolean removeFromSharedPreferences(Context ctx, String file,
			String key) {
		boolean result = false;
		if (ctx != null) {
			SharedPreferences sPreferences = ctx.getSharedPreferences(file,
					Context.MODE_PRIVATE);
			Editor ed = sPreferences.edit();
			ed.remove(key);
			// Returns commit()'s result, so false means either the write failed or ctx was null.
			result = ed.commit();
		}
		return result;
	}

	/**
	 * 删除sharePreference中所有的key-value
	 * @param ctx
	 * @param spName
	 */
	public static void clearAllDataInSP(Context ctx, String spName) {
		if (ctx != null) {
			SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
			// clear() followed by commit() removes every key in that file in one write.
			sp.edit().clear().commit();
		}
	}

	/**
	 * The object must be serializable by ObjectOutputStream; if writing fails, the catch stores ""
	 * under the key, so a later readObject returns null instead of an older value.
	 */
	public static void saveObject(Context ctx, String spName, String key, Object object) {
		try {
			// params persistance
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Base64.DEFAULT can insert line breaks, which the decode call in readObjectFromStream
			// accepts because it uses the same flag.
			String strs = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			oos.close();
			if (strs != null && !strs.equals("")) {
				putString(ctx, spName, key, strs);
			}
		} catch (Exception e) {
			putString(ctx, spName, key, "");
		}
	}

	public static Object readObject(Context ctx, String spName, String key) {
		Object object = null;
		String objectStr = getString(ctx, spName, key);
		// An empty or null string, whether from a null Context, a missing key or a failed save,
		// skips decoding and returns null.
		if (!TextUtils.isEmpty(objectStr)) {
			object = readObjectFromStream(objectStr);
		}
		return object;
	}

	private static Object readObjectFromStream(String objString) {
		Object object = null;
		ObjectInputStream ois = null;
		try {
			// Corrupt stream data, I/O errors and unknown classes are each caught and printed,
			// leaving object null, so the caller sees null just as for a missing key.
			byte[] mobileBytes = Base64.decode(objString.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
			ois = new ObjectInputStream(bais);
			object = ois.readObject();
			ois.close();
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (ClassNotFoundException e3) {
			e3.printStackTrace();
		}

		return object;
	}
}
