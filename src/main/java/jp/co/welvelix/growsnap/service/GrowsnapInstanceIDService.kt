/*
 * When Firebase refreshes the token, registers the device token as an Amazon SNS platform endpoint
 * and then announces the refresh with a local broadcast. This is skipped while the user's
 * accountListId is -1. sendRegistrationToServer builds the SNS client from Cognito credentials and
 * gets an endpoint ARN from createEndpointArn. It then writes the token and Enabled=true onto that
 * endpoint and saves the token and ARN through SharedPrefUtil. Any failure there is logged, and
 * the method returns an empty string instead of an ARN.
 */
package jp.co.welvelix.growsnap.service

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.amazonaws.services.sns.model.InvalidParameterException
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import java.util.regex.Pattern

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

/**
 * SNSサービス
 */
class GrowsnapInstanceIDService : FirebaseInstanceIdService() {
    private val APPLICATION_ARN = "arn:aws:sns:ap-northeast-1:YOUR_ACCOUNT_ID:app/GCM/YOUR_APPLICATION_NAME"
    private val ENDPOINT = "https://sns.ap-northeast-1.amazonaws.com"
    companion object {
        /**
         * トークンリフレッシュ
         */
        const val INTENT_FILTER_ACTION_TOKEN_REFRESH = "tokenRefresh"
    }

    /**
     * Token リフレッシュ
     */
    override fun onTokenRefresh() {
        super.onTokenRefresh()

        if(GrowsnapApplication.getInstance().user.accountListId == -1)
            return

        val token = FirebaseInstanceId.getInstance().token
        sendRegistrationToServer(token)

        // A broadcast failure is only logged, so onTokenRefresh does not throw after registration
        // has already run.
        try {
            // トークン更新をLocalBroadcastで周知
            val intent = Intent(INTENT_FILTER_ACTION_TOKEN_REFRESH)
            val LBM = LocalBroadcastManager.getInstance(this)
            LBM.sendBroadcast(intent)
        } catch (ex: Exception) {
            Log.log("token refresh broadcast error: " + ex)
        }
    }

    /**
     *
     * @param token String?
     * @return String
     */
    fun sendRegistrationToServer(token:String?):String{
        val credentialsProvider = GrowsnapApplication.getInstance().getCognitoManager()!!.credentialsProvider()

        val sc = AmazonSNSClient(credentialsProvider)
        sc.setEndpoint(ENDPOINT)
        try {
            // The attributes are set even when the endpoint already existed, so a reused endpoint
            // is re-enabled and carries the current token.
            val endpointArn = createEndpointArn(token, sc)
            val attribs = HashMap<String,String>()
            attribs.put("Token",token!!)
            attribs.put("Enabled","true")
            sc.setEndpointAttributes(SetEndpointAttributesRequest().withEndpointArn(endpointArn).withAttributes(attribs))
            try {
                val pref = SharedPrefUtil(this)
                pref.setSnsToken(token)
                pref.setSnsEndpoint(endpointArn)
            }catch (ex:NullPointerException){}

            return endpointArn
        } catch (ex:Exception) {
            Log.log("endpoint create error: " + ex)
        }
        return ""
    }

    /**
     * A null token makes the !! throw NullPointerException, which the catch in
     * sendRegistrationToServer logs.
     */
    private fun createEndpointArn(token: String?, sc:AmazonSNSClient):String{
        var endpointArn: String
        try {
            val validToken = token!!
            Log.log("Creating platform endpoint with token")

            val createEndpointRequest = CreatePlatformEndpointRequest()
                .withPlatformApplicationArn(APPLICATION_ARN)
                .withToken(validToken)


            val createEndpointResult = sc.createPlatformEndpoint(createEndpointRequest)

            endpointArn = createEndpointResult.endpointArn
        } catch (iee: InvalidParameterException) {
            val message = iee.errorMessage
            Log.log("Exception message: " + message)
            // SNS reports an existing endpoint for the same token as an InvalidParameterException.
            // Group 1 captures the text after "Endpoint " up to the next space, and that becomes
            // the ARN. Any other message is rethrown.
            val p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists " + "with the same token.*")

            val m = p.matcher(message)

            if (m.matches()) {
                endpointArn = m.group(1)
            } else {
                throw iee
            }
        }

        storeEndpointArn(endpointArn)
        return endpointArn
    }

    private fun getEndPointArn():String {
        return ""
    }

    private fun storeEndpointArn(endpointArn: String){


    }


}
