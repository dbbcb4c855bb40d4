// Stand-in for Firebase's FirebaseRemoteConfig and FirebaseRemoteConfigSettings: there is no remote
// source here, so a fetch completes with no values and getString answers with the defaults set.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()

    /**
     * The settings are ignored here; Firebase applies them, developer mode for one.
     */
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {}

    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults.clear()
        this.defaults.putAll(defaults)
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> = Tasks.forResult(null)

    /** Nothing was fetched, so nothing changes. */
    fun activateFetched() = false

    fun getString(key: String) = defaults[key]?.toString() ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()
        @JvmStatic fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}
