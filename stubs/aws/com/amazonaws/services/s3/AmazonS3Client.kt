// Stand-in for the AWS SDK's AmazonS3Client: only handed to TransferUtility, which talks to the local bucket folder.
package com.amazonaws.services.s3

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.regions.Region

class AmazonS3Client(val credentialsProvider: AWSCredentialsProvider, val region: Region)
