/*
 * Shared compile-time constants: the preferences file name, server and portal addresses,
 * notification channel identifiers, permission request codes, user level strings, the
 * SharedPreferences keys used by MySharedPreferences, and the error codes returned by the JSON
 * response parsers.
 */
package com.misanex.secureinc.common

// System
const val PREF_FILENAME = "SecureCloudPref" // 최초 설정 시 Shared Preference 파일 이름. 만일 변경하면 기존 설정이 사라지고 각각의 설정을 다시 해야한다.
const val APP_NAME = "GUARDEN ACCESS"
const val API_URL = "https://www.cloud-service.example/test-api.php"
const val MQTT_SERVER_URL = "ssl://mqtt.cloud-service.example:8883"
const val WEB_URL = "https://www.office-portal.example"

/** Message 채널 Info */
const val PUSH_CHANNEL = "SecureACaaS CHANNEL"
const val PUSH_CHANNEL_NAME = "SecureACaaS MESSAGE"

/**
 * These codes must stay distinct so a permission result callback can tell the prompts apart.
 */
const val PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION : Int = 120
const val PERMISSIONS_REQUEST_CODE_ACCESS_CAMERA : Int = 121

// Global Variables
const val USER_LVL = "0"
const val DEVICE_MANAGER_LVL = "50"
const val USER_MANAGER_LVL = "75"
const val SYSTEM_MANAGER_LVL = "100"
const val PLATFORM_MANAGER_LVL = "999"

// Preference Keys
const val PREF_KEY_AUTOLOGIN = "AutoLogin"
const val PREF_KEY_PUSHTOKEN = "PushToken"
const val PREF_KEY_LOGINEMAIL = "LoginEmail"
const val PREF_KEY_PASSWORD = "LoginPassword"
const val PREF_KEY_JWTTOKEN = "JWTToken"
const val PREF_KEY_UID = "UID"
const val PREF_KEY_REDIRECT_URL = "RedirectUrl"
const val PREF_KEY_WEB_URL = "webUrl"
const val PREF_KEY_COOKIES = "Cookies"

/** Variables for Error */
const val ERR_NONE = 0
/**
 * This is the only negative code. parseSimpleResponseJSON returns it for a null or empty response,
 * and returns ERR_JSON_PARSING when Gson fails.
 */
const val ERR_NO_SERVER_CONNECT = -1
const val ERR_NO_DEVICE_INFO = 7
const val ERR_JSON_PARSING = 11
const val ERR_AUTH_NO_EXIST_EMAIL = 20
const val ERR_AUTH_INVALID_EMAIL = 21
const val ERR_AUTH_ALREADY_EXIST_EMAIL = 22
const val ERR_AUTH_NO_RESET_EMAIL = 23
const val ERR_AUTH_INVALID_PW = 24
const val ERR_AUTH_MISMATCH_PW = 25
