/*
 * Posts JSON to the portal base address kept in MySharedPreferences and hands each outcome back as
 * text. Every public call except checkServerAlive runs request, which opens the connection through
 * open, adds the stored session cookie and writes the Gson body. It then runs answer, which
 * returns either the body or an error message. Within this class only login writes prefs.cookie,
 * so later calls carry a session only after a successful login. Each public method catches
 * IOException and returns its own fallback value.
 */
package com.misanex.secureinc.helper

import android.content.Context
import com.google.gson.Gson
import com.misanex.secureinc.R
import com.misanex.secureinc.common.DP
import com.misanex.secureinc.common.ERR
import com.misanex.secureinc.common.MySharedPreferences
import com.misanex.secureinc.common.parseJson
import com.misanex.secureinc.data.ReqLogin
import com.misanex.secureinc.data.SimpleResponseJSON
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 포털 서버(prefs.WEB_URL)와의 HTTP 통신
 */
class ServerHTTPHelper(private val context: Context) {
    private val prefs = MySharedPreferences(context)

    /**
     * 성공 시 응답 본문(LoginResponse JSON), 서버에 접속할 수 없으면 "invalid", 그 외에는 서버의 alert 메시지
     */
    fun login(email: String, passwd: String, locale: String): String {
        return try {
            val conn = request("/auth/login", ReqLogin("login", email, passwd), locale)
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                // Keeps only the name=value part of every Set-Cookie header, matched
                // case-insensitively: "session=a; Path=/" and "lang=ko; HttpOnly" become
                // "session=a; lang=ko".
                prefs.cookie = conn.headerFields.filterKeys { "Set-Cookie".equals(it, true) }.values.flatten()
                        .joinToString("; ") { it.substringBefore(';') }
            }
            answer(conn)
        } catch (e: IOException) {
            ERR("login: $e")
            "invalid"
        }
    }

    fun logout(): String {
        return try {
            answer(request("/auth/logout", null))
        } catch (e: IOException) {
            ERR("logout: $e")
            "invalid"
        }
    }

    /**
     * 등록되면 "[]", 아니면 서버의 alert 메시지
     */
    fun sendQRcode(path: String, mac: String?, qrcode: String, lat: Double, lng: Double, country: String,
                   city: String, startDate: String, endDate: String): String {
        // Gson leaves null map values out by default, so a null mac sends no mac key at all.
        val body = mapOf("mac" to mac, "qrcode" to qrcode, "lat" to lat, "lng" to lng, "country" to country,
                "city" to city, "start_date" to startDate, "end_date" to endDate)
        return try {
            answer(request(path, body))
        } catch (e: IOException) {
            ERR("sendQRcode: $e")
            // Unlike login and logout, a failure here returns the localized invalidAddress text
            // rather than "invalid".
            context.getString(R.string.invalidAddress)
        }
    }

    fun checkServerAlive(): Boolean {
        return try {
            // This is a plain GET of the base address, and the connection is released in finally
            // whatever the response code.
            open(prefs.WEB_URL!!).run { try { responseCode == HttpURLConnection.HTTP_OK } finally { disconnect() } }
        } catch (e: IOException) {
            ERR("checkServerAlive: $e")
            false
        }
    }

    /**
     * prefs.WEB_URL + path 로 세션 쿠키와 함께 JSON을 POST 한다.
     */
    private fun request(path: String, body: Any?, locale: String? = null): HttpURLConnection {
        DP("POST ${prefs.WEB_URL}$path")
        val conn = open(prefs.WEB_URL + path)
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // All headers must be set before outputStream is opened, because opening it connects.
        if (!prefs.cookie.isNullOrEmpty()) conn.setRequestProperty("Cookie", prefs.cookie)
        if (locale != null) conn.setRequestProperty("Accept-Language", locale)
        // A null body still writes zero bytes, so logout sends an empty POST.
        conn.outputStream.use { it.write((if (body == null) "" else Gson().toJson(body)).toByteArray()) }
        return conn
    }

    private fun open(url: String): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        // Both timeouts are 10 seconds; a timeout raises SocketTimeoutException, which the public
        // methods catch as an IOException.
        conn.connectTimeout = TIMEOUT
        conn.readTimeout = TIMEOUT
        return conn
    }

    /**
     * 200이면 응답 본문, 아니면 본문의 alert 메시지
     */
    private fun answer(conn: HttpURLConnection): String {
        if (conn.responseCode == HttpURLConnection.HTTP_OK) {
            return conn.inputStream.bufferedReader().use { it.readText() }
        }
        val text = conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
        // A body that is not JSON, or that has no alert, comes back raw; a missing error stream
        // gives an empty text.
        return (parseJson(text, SimpleResponseJSON()) as? SimpleResponseJSON)?.alert ?: text
    }

    companion object {
        private const val TIMEOUT = 10000
    }
}
