/*
 * Sends the device's push token and SNS endpoint for updating.
 */
package jp.co.welvelix.growsnap.api.model

import com.google.gson.annotations.SerializedName

// SNSトークン更新
class UpdateSnsTokenModel : BaseModel() {

    // デバイストークン
    @SerializedName( "device_token" )
    var deviceToken: String = ""
    // sns endpoint
    @SerializedName( "sns_endpoint" )
    var snsEndpoint: String = ""

    /**
     * Stays "android" unless reassigned.
     */
    var os: String = "android"
}
