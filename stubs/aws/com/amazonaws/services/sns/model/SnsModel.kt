// Stand-ins for the AWS SDK's CreatePlatformEndpointRequest/Result, SetEndpointAttributesRequest and
// InvalidParameterException.
package com.amazonaws.services.sns.model

/**
 * Carries no custom user data or attributes, which the SDK's request also takes.
 */
class CreatePlatformEndpointRequest {
    var platformApplicationArn: String? = null
    var token: String? = null

    fun withPlatformApplicationArn(arn: String) = apply { platformApplicationArn = arn }
    fun withToken(token: String) = apply { this.token = token }
}

class CreatePlatformEndpointResult(val endpointArn: String)

class SetEndpointAttributesRequest {
    var endpointArn: String? = null
    var attributes: Map<String, String> = emptyMap()

    fun withEndpointArn(arn: String) = apply { endpointArn = arn }
    fun withAttributes(attributes: Map<String, String>) = apply { this.attributes = attributes }
}

class InvalidParameterException(val errorMessage: String) : RuntimeException(errorMessage)
