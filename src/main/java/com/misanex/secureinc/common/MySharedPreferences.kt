package com.misanex.secureinc.common

import android.content.Context
import android.content.SharedPreferences

/**
 * Application 관련 모든 설정 정보를 저장
 */
class MySharedPreferences(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)

    public fun getAutoLogin(): Boolean{
        return prefs.getBoolean(PREF_KEY_AUTOLOGIN, false)
    }
    public fun setAutoLogin(value: Boolean) {
        prefs.edit().putBoolean(PREF_KEY_AUTOLOGIN, value).apply()
    }
    public fun getPushToken(): String? {
        return prefs.getString(PREF_KEY_PUSHTOKEN, "")
    }
    public fun setPushToken(value: String?) {
        prefs.edit().putString(PREF_KEY_PUSHTOKEN, value).apply()
    }
    public fun getLoginEmail(): String? {
        return prefs.getString(PREF_KEY_LOGINEMAIL, "")
    }
    public fun setLoginEmail(value: String?) {
        prefs.edit().putString(PREF_KEY_LOGINEMAIL, value).apply()
    }
    public fun getLoginPassword(): String? {
        return prefs.getString(PREF_KEY_PASSWORD, "")
    }
    public fun setLoginPassword(value: String?) {
        prefs.edit().putString(PREF_KEY_PASSWORD, value).apply()
    }

    public fun getJwtToken(): String? {
        return prefs.getString(PREF_KEY_JWTTOKEN, "")
    }
    public fun setJwtToken(value: String?) {
        prefs.edit().putString(PREF_KEY_JWTTOKEN, value).apply()
    }
    public fun getUid(): String? {
        return prefs.getString(PREF_KEY_UID, "")
    }
    public fun setUid(value: String?) {
        prefs.edit().putString(PREF_KEY_UID, value).apply()
    }

    public fun getRedirect_uri(): String? {
        return prefs.getString(PREF_KEY_REDIRECT_URL, null)
    }
    public fun setRedirect_uri(value: String?) {
        prefs.edit().putString(PREF_KEY_REDIRECT_URL, value).apply()
    }
    public fun getCookie(): String? {
        return prefs.getString(PREF_KEY_COOKIES, "")
    }
    public fun setCookie(value: String?) {
        prefs.edit().putString(PREF_KEY_COOKIES, value).apply()
    }

    public fun getWEB_URL(): String? {
        return prefs.getString(PREF_KEY_WEB_URL, WEB_URL)
    }

    public fun setWEB_URL(value: String?) {
        prefs.edit().putString(PREF_KEY_WEB_URL, value).apply()
    }
}
