/*
 * Reads and writes int and string values in one private SharedPreferences file named "settings",
 * which initialize opens through the application context.
 */
package com.telleza.fooldurak4.controllers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. initialize must run before any getter or setter.
 */
public class SettingsClass {
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        // apply saves in the background, and getInt returns the new value at once.
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
