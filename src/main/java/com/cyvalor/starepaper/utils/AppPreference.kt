/*
 * Wraps one private SharedPreferences file in typed get and put pairs. Every put uses apply, so
 * the new value is visible at once in memory and written to disk in the background.
 */
package com.cyvalor.starepaper.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preference store (server URLs, the session token, the rate and screenshot
 * counters). getString gives null for a key that was never written.
 */
class AppPreference private constructor(context: Context) {
    /**
     * Uses the application context, so an instance keeps no activity alive.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    companion object {
        private const val PREFERENCE_NAME = "app_preference"

        // Each call builds a new wrapper. Android returns the same SharedPreferences object for a
        // name within the process, so all instances see the same values.
        fun getInstance(context: Context): AppPreference = AppPreference(context)
    }
}
