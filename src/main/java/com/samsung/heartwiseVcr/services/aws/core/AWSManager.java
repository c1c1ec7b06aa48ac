/*
 * Returns the text of a file stored in an S3 bucket, using a local copy under the app's files/s3
 * folder as a download target. getAWSData looks for the file at
 * identityPoolId/regionId/bucketName/filePath under that folder. If it is absent, getFileFromS3
 * downloads it first, re-initializing AWSMobileClient only when the pool, region and bucket differ
 * from those of the last successful initialization recorded in mInitializedSdk. In either case the
 * file is read through FileRx with its delete flag set. A lazily created singleton holds this
 * state and a single-thread scheduler used for the SDK-state read and the download setup.
 */
package com.samsung.heartwiseVcr.services.aws.core;

import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.rx.HeartWiseRx;
import com.samsung.heartwiseVcr.data.rx.file.FileRx;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AWSManager {

    private static final String AWS_S3_PATH = "/s3/";

    private static AWSManager sInstance = null;

    /**
     * Backed by a single-thread executor, so work scheduled here through HeartWiseRx runs one task
     * at a time.
     */
    private Scheduler mScheduler;

    /**
     * Holds the getUniqueSdkId value of the last successful initialize. It is empty initially and
     * after a failed one. getFileFromS3 compares against it to decide whether initSdk is needed.
     */
    String mInitializedSdk;

    private AWSManager() {
        mInitializedSdk = "";
        mScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    }

    /**
     * Creates the instance on first call and returns that same object afterwards, so every caller
     * shares mInitializedSdk and mScheduler.
     */
    public static AWSManager getInstance() {
        if (sInstance == null) {
            sInstance = new AWSManager();
        }

        return sInstance;
    }

    public Observable<String> getAWSData(String identityPoolId, String regionId, String bucketName, String filePath) {

        Logger.info("getAWSData identityPoolId=" + identityPoolId + " regionId=" + regionId + " bucketName=" + bucketName + " fileName=" + filePath);

        // The local path mirrors pool, region, bucket and key. For example, pool "p", region
        // "us-east-1", bucket "b" and file "a/x.json" give files/s3/p/us-east-1/b/a/x.json, so the
        // same key in two buckets gets separate local files.
        String fileWithPath = identityPoolId + File.separator + regionId + File.separator + bucketName + File.separator + filePath;
        return hasFile(fileWithPath).
            flatMapObservable(hasFile -> {
                Logger.info("hasFile = " + String.valueOf(hasFile));
                if (hasFile){
                    return readDataAndDeleteFile(fileWithPath);
                } else {
                    // andThen subscribes to the read only after the download completes, so the
                    // file exists when FileRx opens it.
                    return getFileFromS3(identityPoolId, regionId, bucketName, filePath)
                        .andThen(readDataAndDeleteFile(fileWithPath));
                }
            });

    }

    private Single<Boolean> hasFile(String filePath) {
        Logger.info("hasFile");
        // getFile can throw IllegalArgumentException inside create. Single.create turns that into
        // an error of this Single rather than a thrown exception.
        return Single.create(sEmitter -> sEmitter.onSuccess(getFile(filePath).exists()));
    }

    private Observable<String> readDataAndDeleteFile(String fileName) {
        Logger.info("readDataAndDeleteFile fileName=" + fileName);

        return FileRx.readFileString(getFile(fileName), true);
    }

    /**
     * Joins the three values with underscores, e.g. "p_us-east-1_b". filePath is excluded, so one
     * initialization serves every file in the same bucket.
     */
    final String getUniqueSdkId(String identityPoolId, String regionId, String bucketName) {
        return identityPoolId + "_" + regionId + "_" + bucketName;
    }

    private Completable getFileFromS3(String identityPoolId, String regionId, String bucketName, String filePath) {
        Logger.info("getFileFromS3 identityPoolId=" + identityPoolId + " regionId=" + regionId + " bucketName=" + bucketName);

        return getInitializedSdk().
                flatMapCompletable(sdkId -> {
                    final String uniqueSdkId = getUniqueSdkId(identityPoolId, regionId, bucketName);

                    // A match skips initialization. Because a failed init resets the field to "",
                    // the next call retries initSdk.
                    if (StringUtil.equals(sdkId, uniqueSdkId)) {
                        return downloadFileFromS3(identityPoolId, regionId, bucketName, filePath);
                    } else {
                        return initSdk(identityPoolId, regionId, bucketName).
                                andThen(downloadFileFromS3(identityPoolId, regionId, bucketName, filePath));
                    }
                });

    }

    private Single<String> getInitializedSdk() {
        return HeartWiseRx.single(emitter -> emitter.onSuccess(mInitializedSdk), mScheduler);
    }

    private Completable initSdk(String identityPoolId, String regionId, String bucketName) {
        Logger.info("initSdk identityPoolId=" + identityPoolId + " regionId=" + regionId + " bucketName=" + bucketName);

        return Completable.create( emitter -> {
            AWSConfiguration awsConfiguration = getAwsConfiguration(identityPoolId, regionId, bucketName);

            AWSMobileClient.getInstance().initialize(MainApplication.getAppContext(), awsConfiguration,
                    new Callback<UserStateDetails>() {
                        @Override
                        public void onResult(UserStateDetails result) {
                            // Recorded only on success, so later calls with the same pool, region
                            // and bucket go straight to the download.
                            mInitializedSdk = getUniqueSdkId(identityPoolId, regionId, bucketName);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Exception e) {
                            Logger.error("initSdk", e);
                            mInitializedSdk = "";
                            // tryOnError does not raise the exception as undeliverable if the
                            // subscriber is already disposed or the emitter terminated.
                            emitter.tryOnError(e);
                        }});
        } );
    }

    private Completable downloadFileFromS3(String identityPoolId, String regionId, String bucket, String filePath) {
        Logger.infoVars("downloadFileFromS3", "bucket", bucket, "key", filePath);

        // Built the same way as in getAWSData, so the download lands exactly where
        // readDataAndDeleteFile looks.
        final String fileWithPath = identityPoolId + File.separator + regionId + File.separator + bucket + File.separator + filePath;

        return downloadFileFromS3(regionId, bucket, filePath, getFile(fileWithPath));
    }


    private Completable downloadFileFromS3(String regionId, String bucket, String key, File location) {
        Logger.infoVars("downloadFileFromS3", "bucket", bucket, "location", location);
        return HeartWiseRx.completable(emitter -> {
            final Context context = MainApplication.getAppContext();
            // Starts the SDK's TransferService, which TransferUtility relies on to carry out
            // transfers, before any download is requested.
            context.startService(new Intent(context, TransferService.class));

            // Converting region id string into Region object
            AmazonS3Client s3Client = new AmazonS3Client(AWSMobileClient.getInstance(), Region.getRegion(regionId));
            // The transfer client uses the configuration set by initSdk and an S3 client that
            // takes credentials from AWSMobileClient in the requested region.
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(context)
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3Client)
                    .build();

            // bucket - the S3 bucket where the object should be located
            // key — the location where the object is located in the S3 bucket
            // file— the location that you want to download the object to
            TransferObserver observer = transferUtility.download(
                    bucket,     /* The bucket to download from */
                    key,        /* The key of the object to download */
                    location      /* The file the data is downloaded to */
            );

            // Sets a TransferListener on the download to complete or fail the emitter
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED completes the Completable. Intermediate states such as
                    // IN_PROGRESS are ignored.
                    if (state == TransferState.COMPLETED) {
                        emitter.onComplete();
                    }
                }

                @Override
                public void onProgressChanged(int id, long uploadedBytes, long totalBytes) {
                }

                @Override
                public void onError(int id, Exception exception) {
                    // Same as in initSdk: tryOnError avoids an undeliverable-error report if the
                    // subscriber has gone.
                    emitter.tryOnError(exception);
                }
            });
        }, mScheduler);
    }

    /**
     * Resolves filePath under filesDir/s3 and rejects any path whose canonical form leaves that
     * folder. For example, "../x" resolves to filesDir/x and throws. The trailing separator on
     * basePath stops a sibling folder such as filesDir/s3other from passing the prefix check.
     */
    private File getFile(final String filePath) {
        Context context = MainApplication.getAppContext();
        String localFile = context.getFilesDir() + File.separator + "s3" +  File.separator + filePath;
        File file = new File(localFile);
        try {
            String basePath = new File(context.getFilesDir(), "s3").getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("File path is outside the s3 folder: " + filePath);
            }
        } catch (IOException e) {
            // If the canonical path cannot be computed, the path is rejected as well, wrapping the
            // IOException.
            throw new IllegalArgumentException("Can't resolve file path: " + filePath, e);
        }
        return file;
    }

    /**
     * Builds the JSON the SDK reads: a CredentialsProvider whose CognitoIdentity Default entry
     * holds PoolId and Region, and an S3TransferUtility Default entry holding Bucket and Region.
     * If any step throws, the exception is logged and null is returned.
     */
    private AWSConfiguration getAwsConfiguration(String identityPoolId, String regionId, String bucket) {
        final AWSConfiguration awsConfiguration = null;

        try {
            // Get identity pool id and region id added
            JSONObject cognitoIdentityObject = new JSONObject() ;
            // PoolId is formed as region, colon, pool. For example, "us-east-1" and "abc" give
            // "us-east-1:abc", so identityPoolId is expected without its region prefix.
            cognitoIdentityObject.put("PoolId", regionId + ":" + identityPoolId);
            cognitoIdentityObject.put("Region", regionId);

            // Get bucket name and region id added
            JSONObject transferObject = new JSONObject();
            transferObject.put("Bucket", bucket);
            transferObject.put("Region", regionId);

            JSONObject defaultObject = new JSONObject();
            defaultObject.put("Default", cognitoIdentityObject);


            JSONObject credentialsObject = new JSONObject();
            credentialsObject.put("CognitoIdentity", defaultObject);

            // The variable is reused for a fresh object wrapping the transfer entry. The earlier
            // object stays referenced by credentialsObject.
            defaultObject = new JSONObject();
            defaultObject.put("Default", transferObject);

            JSONObject configObj = new JSONObject();
            configObj.put("CredentialsProvider", credentialsObject);
            configObj.put("S3TransferUtility", defaultObject);

            return new AWSConfiguration(configObj);


        } catch (Exception e) {
           Logger.error("getAwsConfiguration caught exception ", e);
        }

        return awsConfiguration;
    }
}
