/*
 * Sign-in payload, declared open so that subclasses inherit its fields.
 */
package jp.co.welvelix.growsnap.api.model

import jp.co.welvelix.growsnap.common.getAppVersion

open class SignInUserModel {
    var email: String? = null
    /**
     * Built once per instance, for example "android 14 - " followed by the build fingerprint.
     */
    var os_version = "android " + android.os.Build.VERSION.RELEASE + " - " + android.os.Build.FINGERPRINT
    var app_version = getAppVersion()
}
