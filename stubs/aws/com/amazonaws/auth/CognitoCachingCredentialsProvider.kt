// Stand-in for the AWS SDK's AWSCredentialsProvider and CognitoCachingCredentialsProvider (Cognito
// identity pool): the identity id is a UUID derived from the pool id and the signed-in user's "sub".
package com.amazonaws.auth

import android.content.Context
import android.util.Base64
import com.amazonaws.regions.Regions
import org.json.JSONObject
import java.util.UUID

/**
 * This interface is empty here, while the SDK's AWSCredentialsProvider declares getCredentials and
 * refresh.
 */
interface AWSCredentialsProvider

class CognitoCachingCredentialsProvider(context: Context, private val identityPoolId: String, region: Regions) : AWSCredentialsProvider {
    private var logins: Map<String, String> = emptyMap()
    private var cachedIdentityId: String? = null

    fun setLogins(logins: Map<String, String>) {
        this.logins = HashMap(logins)
        cachedIdentityId = null
    }

    /** The same user always gets the same id; without logins the pool's one guest id. */
    val identityId: String
        @Synchronized get() = cachedIdentityId ?: run {
            val sub = logins.values.firstOrNull()?.let {
                JSONObject(String(Base64.decode(it.split(".")[1], Base64.URL_SAFE))).getString("sub")
            } ?: ""
            UUID.nameUUIDFromBytes("$identityPoolId/$sub".toByteArray()).toString().also { cachedIdentityId = it }
        }

    fun clearCredentials() {
        cachedIdentityId = null
    }

    fun clear() {
        clearCredentials()
        logins = emptyMap()
    }
}
