// Stand-in for the AWS SDK's AmazonS3Client: S3 cannot be reached, so the client holds only what it is given; TransferUtility reads a local folder instead.
package com.amazonaws.services.s3;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.regions.Region;

public class AmazonS3Client {

    private final AWSMobileClient mCredentialsProvider;

    private final Region mRegion;

    public AmazonS3Client(AWSMobileClient credentialsProvider, Region region) {
        mCredentialsProvider = credentialsProvider;
        mRegion = region;
    }
}
