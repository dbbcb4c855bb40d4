// Stand-in for the AWS SDK's AmazonSNSClient: push endpoints are registered in this process only.
// An endpoint's ARN is the application ARN's endpoint form plus a UUID derived from the device token,
// so one token always gets the same endpoint.
package com.amazonaws.services.sns

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.services.sns.model.*
import java.util.UUID

class AmazonSNSClient(credentialsProvider: AWSCredentialsProvider) {
    /** The endpoints are kept here whatever service URL is named. */
    fun setEndpoint(endpoint: String) {}

    fun createPlatformEndpoint(request: CreatePlatformEndpointRequest): CreatePlatformEndpointResult {
        val token = request.token
        if (token.isNullOrEmpty()) throw InvalidParameterException("Invalid parameter: Token")
        val arn = request.platformApplicationArn!!.replaceFirst(":app/", ":endpoint/") + "/" + UUID.nameUUIDFromBytes(token.toByteArray())
        synchronized(endpoints) { endpoints.getOrPut(arn) { hashMapOf("Token" to token, "Enabled" to "true") } }
        return CreatePlatformEndpointResult(arn)
    }

    fun setEndpointAttributes(request: SetEndpointAttributesRequest) {
        synchronized(endpoints) {
            // An unknown ARN gives InvalidParameterException here, where the service answers with
            // NotFoundException.
            val attributes = endpoints[request.endpointArn] ?: throw InvalidParameterException("Invalid parameter: EndpointArn")
            attributes.putAll(request.attributes)
        }
    }

    companion object {
        private val endpoints = HashMap<String?, HashMap<String, String>>()
    }
}
