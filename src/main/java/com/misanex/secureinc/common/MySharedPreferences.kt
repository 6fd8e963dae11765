/*
 * Wraps one private SharedPreferences file, named by PREF_FILENAME, behind typed properties. Each
 * getter reads its key on every access, and each setter writes through apply(), so a new value is
 * readable at once while the disk write finishes in the background. Unset strings read as empty,
 * except redirect_uri, which reads as null, and WEB_URL, which falls back to the compile-time
 * WEB_URL constant.
 */
package com.misanex.secureinc.common

import android.content.Context
import android.content.SharedPreferences

/**
 * Application 관련 모든 설정 정보를 저장
 */
class MySharedPreferences(context: Context) {

    /**
     * MODE_PRIVATE limits the file to this app. Renaming PREF_FILENAME points to a fresh file, and
     * every stored setting is lost.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)

    var autoLogin: Boolean
        get() {
            return prefs.getBoolean(PREF_KEY_AUTOLOGIN, false)
        }
        set(value) {
            prefs.edit().putBoolean(PREF_KEY_AUTOLOGIN, value).apply()
        }
    var pushToken: String?
        get() {
            return prefs.getString(PREF_KEY_PUSHTOKEN, "")
        }
        set(value) {
            // Assigning null removes the key, so the next read returns the default "" rather than
            // null.
            prefs.edit().putString(PREF_KEY_PUSHTOKEN, value).apply()
        }
    var loginEmail: String?
        get() {
            return prefs.getString(PREF_KEY_LOGINEMAIL, "")
        }
        set(value) {
            prefs.edit().putString(PREF_KEY_LOGINEMAIL, value).apply()
        }
    var loginPassword: String?
        get() {
            return prefs.getString(PREF_KEY_PASSWORD, "")
        }
        set(value) {
            prefs.edit().putString(PREF_KEY_PASSWORD, value).apply()
        }

    var jwtToken: String?
        get() {
            return prefs.getString(PREF_KEY_JWTTOKEN, "")
        }
        set(value) {
            prefs.edit().putString(PREF_KEY_JWTTOKEN, value).apply()
        }
    var uid: String?
        get() {
            return prefs.getString(PREF_KEY_UID, "")
        }
        set(value) {
            prefs.edit().putString(PREF_KEY_UID, value).apply()
        }

    var redirect_uri: String?
        get() {
            return prefs.getString(PREF_KEY_REDIRECT_URL, null)
        }
        set(value) {
            prefs.edit().putString(PREF_KEY_REDIRECT_URL, value).apply()
        }
    var cookie: String?
        get() {
            return prefs.getString(PREF_KEY_COOKIES, "")
        }
        set(value) {
            prefs.edit().putString(PREF_KEY_COOKIES, value).apply()
        }

    var WEB_URL: String?
        get() {
            // The name is fully qualified so that it picks up the top-level constant; the bare
            // name WEB_URL would refer to this property itself.
            return prefs.getString(PREF_KEY_WEB_URL, com.misanex.secureinc.common.WEB_URL)
        }

        set(value) {
            prefs.edit().putString(PREF_KEY_WEB_URL, value).apply()
        }
}
