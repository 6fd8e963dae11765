// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served here): there is no
// config server, so fetch() gives a real play-services Task that fails, and getString answers from the defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()

    /** Nothing to apply them to without a server. */
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {}

    /**
     * Adds to any earlier defaults, where Firebase replaces the whole set.
     */
    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults.putAll(defaults)
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> =
        Tasks.forException(IOException("no remote config server to fetch from"))

    fun activateFetched(): Boolean = false

    fun getString(key: String): String = defaults[key]?.toString() ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
