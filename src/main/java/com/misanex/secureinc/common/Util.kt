/*
 * Helpers for formatting dates from epoch seconds, naming device types, Gson parsing that turns
 * failures into null or error codes, reading the last known location with reverse geocoding, and
 * logging under fixed tags. When neither location permission is granted, getMyLocation only starts
 * the permission prompt and returns null, so it has to be called again after the user answers.
 */
package com.misanex.secureinc.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import com.misanex.secureinc.data.AgentQRCode
import com.misanex.secureinc.data.SimpleResponseJSON
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 초 단위 UTC 시간을 해당 포멧의 문자열로 변환한다.
 * @param utc: Long 타입의 Date 정보
 * @param outFormat: Date 출력 포멧
 */
fun convertUTCtoDate(utc: Long, outFormat: String): String {
    val cal = Calendar.getInstance()
    val date = Date()
    // Date takes milliseconds. For example, 1000 s becomes 1,000,000 ms, and is formatted in the
    // default time zone and locale.
    date.time = utc * 1000
    cal.time = date
    return SimpleDateFormat(outFormat, Locale.getDefault()).format(cal.getTime())
}

/**
 * Access Device Type String을 변환한다.
 * @param deviceType: Device Type (Int)
 * @return 변환된 String
 */
fun convertDeviceType(deviceType: Int): String {
    // Unknown codes fall back to the number itself: 7 gives "7", while 25 gives "FaceLite".
    return deviceTypeDic[deviceType] ?: deviceType.toString()
}

/**
 * Dictionary Mapping for Device Type
 */
private val deviceTypeDic = mapOf(
    4 to "Xpass",
    5 to "XpassS2",
    8 to "BioStation2",
    9 to "BioStation A2",
    10 to "FaceStation 2",
    12 to "BioStation L2",
    13 to "BioEntry W2",
    17 to "BioEntry P2",
    18 to "BioEntry N2",
    19 to "Xpass2",
    21 to "BioEntry R2",
    22 to "Xpass D2",
    25 to "FaceLite"
)

/**
 * Parsing Json String to Generic Object Class
 * @param jsonString: input Json String
 * @param target: 변환할 클래스의 객체
 * @return: 변환된 객체, 실패 시 null
 */
fun parseJson(jsonString: String, target: Any): Any? {
    return try {
        val gson: Gson = Gson()
        // Only the runtime class of target is used, and its contents are ignored. The caller must
        // cast the returned object.
        gson.fromJson(jsonString, target.javaClass)
    } catch (e: Exception) {
        ERR("JSON Parsing Error: $e, $jsonString")
        null
    }
}

/**
 * Pasring Simple Response Json
 */
fun parseSimpleResponseJSON(jsonResponse: String?) : Int {
    var errorNumber = ERR_NONE
    if(jsonResponse.isNullOrEmpty()) {
        errorNumber = ERR_NO_SERVER_CONNECT
    } else {
        try {
            val json = Gson().fromJson(
                jsonResponse,
                SimpleResponseJSON::class.java
            )
            errorNumber = json.errcode
        } catch (e: Exception) {
            errorNumber = ERR_JSON_PARSING
            ERR("SimpleResponseJSON Parsing Error: $e")
        }
    }
    return errorNumber
}

/**
 * Geocoder.getFromLocation can throw IOException when geocoding is unavailable, so callers must
 * catch it.
 */
@Throws(IOException::class)
fun getMyLocation(context: Context, activity: Activity): AgentQRCode?{
    val locationManager : LocationManager
    var location : AgentQRCode? = null
    // The prompt is started only when both permissions are missing; holding either one lets the
    // lookup proceed. The request uses the file-private code 2.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
        PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        // 권한이 없으면 요청만 하고 null을 반환한다
        ActivityCompat.requestPermissions(
            activity,
            arrayOf<String>(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            PERMISSIONS_REQUEST_CODE
        )
    }
    else {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider's cached fix is read and no new fix is requested, so this returns
        // null when nothing is cached.
        val lastKnownLocation = locationManager.getLastKnownLocation(
            LocationManager.GPS_PROVIDER)
        if(lastKnownLocation != null) {
            location = AgentQRCode()
            location.latitude = lastKnownLocation.latitude
            location.longitude = lastKnownLocation.longitude
            val coder = Geocoder(context, Locale.JAPANESE)
            val findAddress: List<Address>? =
                coder.getFromLocation(location.latitude, lastKnownLocation.longitude, 1)
            if(findAddress != null && findAddress.isNotEmpty()) {
                DP(findAddress[0].toString())
                val address: Address = findAddress.get(0)

                if(address.countryName != null) {
                    location.curCountry = address.countryName
                }
                // City prefers locality and falls back to featureName. If both are null, curCity
                // keeps whatever value AgentQRCode gives it.
                if(address.locality != null)
                    location.curCity = address.locality
                else {
                    if(address.featureName != null)
                        location.curCity = address.featureName
                }
            }
        }
    }
    return location
}

/**
 * Display Log Information
 */
fun DP(msg: String?) {
    Log.i("PIGNOSE", "#### $msg")
}
/**
 * Display Error Log Information
 */
fun ERR(msg: String) {
    Log.e("MISANEX", "@@@@ $msg")
}

/**
 * A permission result handler must match this code to recognize the location prompt.
 */
private var PERMISSIONS_REQUEST_CODE = 2
