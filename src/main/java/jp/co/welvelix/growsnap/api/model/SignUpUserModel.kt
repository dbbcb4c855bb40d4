/*
 * Request body of email and name; unlike reply models, it has no BaseModel fields.
 */
package jp.co.welvelix.growsnap.api.model

/**
 * ユーザーID取得リクエスト(会員登録)
 */
open class SignUpUserModel {
    var email: String? = null
    var name: String? = null
}
