/*
 * Extends the sign-up user request with identity, user and directory fields, and fills the OS and
 * app version strings when an instance is built.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Build
import jp.co.welvelix.growsnap.common.getAppVersion

class SignUpAuthModel : SignUpUserModel() {

    /**
     * リクエストパラメータ
     */
    var cognito_identity_id: String? = null

    var cognito_user_id: String? = null

    var user_id: String? = null

    var s3_dir: String? = null

    var os_version: String = "android ${Build.VERSION.RELEASE} - ${Build.FINGERPRINT}"

    var app_version: String = getAppVersion()
}
