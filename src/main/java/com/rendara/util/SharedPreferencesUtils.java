/*
 * Reads and writes typed values in one private SharedPreferences file named "speedkey", opening it
 * on every call from the given Context. Getters fall back to false or "" unless a default is
 * passed, and putters commit with apply().
 */
package com.rendara.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	private static String PREFS_NAME="speedkey";

	public static Boolean getBoolean2(Context context, String key) {
		  SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  // A missing key yields false, so the boxed result is never null.
		  Boolean received = sharedPreferences.getBoolean(key, false);
		  return received;
	}
	public static Boolean getBooleanWithDefault(Context context, String key, boolean value) {
		  SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  Boolean received = sharedPreferences.getBoolean(key, value);
		  return received;
	}

	public static String getString2(Context context, String key) {
		  SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  // A missing key yields "". getStringOrEmpty below behaves the same.
		  String received = sharedPreferences.getString(key, "");
		  return received;
	}
	public static String getStringWithDefault(Context context, String key, String value) {
		  SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  String received = sharedPreferences.getString(key, value);
		  return received;
	}
	
	public static int getInt2(Context context, String key,int defalt) {
		  SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  int received = sharedPreferences.getInt(key, defalt);
		  return received;
	}

	public static String getStringOrEmpty(Context context, String key) {
	  SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	  String received = sharedPreferences.getString(key, "");
	  return received;
	}
	
	/**
	 * value must be non-null, since it is unboxed for the primitive putBoolean.
	 */
	public static void putBoolean(Context context,String key, Boolean value) {
		  SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		  editor.putBoolean(key, value);
		  // apply() updates the in-memory copy at once, so a following get sees the value, while
		  // the disk write happens in the background.
		  editor.apply();   
	}

	public static void putInt(Context context,String key, int value) {
		  SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		  editor.putInt(key, value);
		  editor.apply();   
	}

	public static void putString(Context context,String key, String value) {
		  SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		  editor.putString(key, value);
		  editor.apply();   
	}

	public static void putStringValue(Context context,String key, String value) {
		  SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		  editor.putString(key, value);
		  editor.apply();
	}
	
}
