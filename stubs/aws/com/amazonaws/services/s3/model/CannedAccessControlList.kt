// Stand-in for the AWS SDK's CannedAccessControlList (the local bucket folder keeps no access lists).
package com.amazonaws.services.s3.model

/**
 * Only Private here; the SDK's enum also has the other canned lists.
 */
enum class CannedAccessControlList { Private }
