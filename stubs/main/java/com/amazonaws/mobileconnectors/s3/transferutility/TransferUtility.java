// Stand-in for the AWS Mobile SDK's TransferUtility: S3 cannot be reached, so a download copies <aws.s3.folder>/<bucket>/<key> from the local folder named by the system property aws.s3.folder.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    /**
     * The system property naming the local folder that plays the buckets: one sub-folder per bucket.
     */
    public static final String S3_FOLDER_PROPERTY = "aws.s3.folder";

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Handler mMainHandler;

    private TransferUtility(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies the object into file (creating its folders) before returning; the observer hands the
     * outcome to its listener. A missing object fails the transfer as S3 does, with an exception
     * that names the bucket and key; other copy errors fail it with the copy's exception.
     */
    public TransferObserver download(String bucket, String key, File file) {
        File object = new File(System.getProperty(S3_FOLDER_PROPERTY), bucket + File.separator + key);
        TransferState state;
        Exception error = null;
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.copy(object.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            state = TransferState.COMPLETED;
        } catch (NoSuchFileException e) {
            error = new Exception("NoSuchKey: the bucket " + bucket + " holds no object with the key " + key);
            state = TransferState.FAILED;
        } catch (IOException e) {
            error = e;
            state = TransferState.FAILED;
        }
        return new TransferObserver(sNextId.getAndIncrement(), state, error, mMainHandler);
    }

    public static class Builder {

        private Context mContext;

        public Builder context(Context context) {
            mContext = context.getApplicationContext();
            return this;
        }

        /**
         * Not needed: the bucket is named in each download.
         */
        public Builder awsConfiguration(AWSConfiguration awsConfiguration) {
            return this;
        }

        /**
         * Not needed: objects come from the local folder, not through a client.
         */
        public Builder s3Client(AmazonS3Client s3Client) {
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(mContext);
        }
    }
}
