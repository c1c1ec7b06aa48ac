/*
 * Fetches the download location of the latest wearable app build and converts the server's XML
 * reply into an UpgradeProviderResponse carrying the URL, the file name and the size.
 * requestLatestWearableAppUri returns a cold Observable. On each subscription it checks
 * connectivity, builds the URL with WearableUpgradeUtil.getDownloadingUrl, and enqueues an OkHttp
 * GET. The callback then emits one response and completes. parseDownloadUrlResponse reads the
 * result code, download URI, version name and content size tags. Failures arrive as a response
 * with success false and an error, not through onError.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.upgradeprovider;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeConstants;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.UpgradeProviderResponse;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.wearableupgrade.WearableUpgradeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StubApiWearableUpgradeProvider implements WearableUpgradeProvider {
    /**
     * Tag names are matched ignoring case. These two names are local to this class, while the
     * version and size tag names come from WearableUpgradeConstants.
     */
    private static final String RESULT_NODE = "resultCode";
    private static final String DOWNLOAD_URI_NODE = "downloadURI";

    /**
     * Only DOWNLOAD_URL_GENERATED (1) lets parsing continue. Every other code, listed or not, ends
     * parsing with SERVER_ERROR.
     */
    enum ResponseCode {
        DOWNLOAD_URL_GENERATED(1),
        PARAMETER_MISSING(1000),
        SERVICE_ERROR(2000),
        SERVER_TEMPORARILY_UNAVAILABLE(8800),
        NO_STUB_APPROVAL_OR_FAILED_TO_GENERATE_URL(0);
        int value;
        ResponseCode(int value) {
            this.value = value;
        }
        public int getValue() { return value; }
    }

    @Override
    public Observable<UpgradeProviderResponse> requestLatestWearableAppUri(Wearable wearable) {
        // Work is deferred to subscription, so each subscriber issues its own request.
        return Observable.create(new ObservableOnSubscribe<UpgradeProviderResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<UpgradeProviderResponse> emitter) throws Exception {
                // With no network, a NO_INTERNET failure is emitted and no request is made.
                if (!NetworkUtil.isInternetOn()) {
                    UpgradeProviderResponse upgradeProviderResponse = new UpgradeProviderResponse();
                    upgradeProviderResponse.setSuccess(false);
                    upgradeProviderResponse.setError(WearableUpgradeError.NO_INTERNET);
                    emitter.onNext(upgradeProviderResponse);
                    emitter.onComplete();
                    return;
                }

                String downloadingUrl = WearableUpgradeUtil.getDownloadingUrl(wearable);

                // A new client is built per subscription. enqueue returns at once, and the
                // callbacks below emit later on OkHttp's thread.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(downloadingUrl)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any transport failure is reported as NO_INTERNET, the same as being
                        // offline.
                        UpgradeProviderResponse upgradeProviderResponse = new UpgradeProviderResponse();
                        upgradeProviderResponse.setSuccess(false);
                        upgradeProviderResponse.setError(WearableUpgradeError.NO_INTERNET);
                        emitter.onNext(upgradeProviderResponse);
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody;
                        try {
                            // A body read error is sent to onFailure, so the subscriber still gets
                            // one response. The HTTP status itself is not checked.
                            responseBody = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        UpgradeProviderResponse upgradeProviderResponse = parseDownloadUrlResponse(responseBody);
                        emitter.onNext(upgradeProviderResponse);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private UpgradeProviderResponse parseDownloadUrlResponse(String response) {
        // Fields are set on the result as their tags are met. A later rejected code or exception
        // returns this same object with success false, so earlier fields may remain set.
        UpgradeProviderResponse result = new UpgradeProviderResponse();

        XmlPullParser xpp;
        try {
            xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(new StringReader(response));
            int eventType = xpp.getEventType();

            // Pull loop: events without a tag name are skipped, and only START_TAG events are
            // matched against the known tags.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag_name = xpp.getName();

                if(!TextUtils.isEmpty(tag_name)) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (RESULT_NODE.equalsIgnoreCase(tag_name)) {
                            // nextText consumes the text and moves to the END_TAG, so the loop's
                            // next() resumes after this element.
                            String resultCode = xpp.nextText();
                            int code = Integer.parseInt(resultCode);

                            // Example: code 1 continues parsing, while 0, 1000, 2000 or 8800
                            // return SERVER_ERROR immediately. Non-numeric text throws above and
                            // ends in the catch.
                            if (code != ResponseCode.DOWNLOAD_URL_GENERATED.getValue()) {
                                // Not even able to get download url
                                Logger.error("parseDownloadUrlResponse server response error " + resultCode);
                                result.setSuccess(false);
                                result.setError(WearableUpgradeError.SERVER_ERROR);
                                return result;
                            }
                        }

                        if (DOWNLOAD_URI_NODE.equalsIgnoreCase(tag_name)) {
                            // If the reply repeats this tag, the last value wins.
                            String downloadUrl = xpp.nextText();
                            result.setDownloadUrl(downloadUrl);
                        }

                        if (WearableUpgradeConstants.VERSION_NAME_NODE.equalsIgnoreCase(tag_name)) {
                            String versionFromServer = xpp.nextText();
                            Logger.debug("File name from download url response is " + versionFromServer);

                            // The version string with FILE_EXTENTION appended is used as the
                            // download's file name.
                            String fileName = versionFromServer + WearableUpgradeConstants.FILE_EXTENTION;
                            result.setFileName(fileName);
                        }

                        if (WearableUpgradeConstants.CONTENT_SIZE_NODE.equalsIgnoreCase(tag_name)) {
                            String contentSize = xpp.nextText();
                            // Non-numeric size text throws NumberFormatException, which the catch
                            // reports as SERVER_ERROR.
                            Long updatedFileSize = Long.valueOf(contentSize);
                            result.setUpdatedFileSize(updatedFileSize);
                        }
                    }
                }
                eventType = xpp.next();
            }

            // Success does not require a downloadURI tag. Without one, the download URL is simply
            // never set.
            result.setSuccess(true);
        } catch (Exception e) {
            Logger.error("Received unexpected response from server", e);
            result.setSuccess(false);
            result.setError(WearableUpgradeError.SERVER_ERROR);
            return result;
        }

        return result;
    }
}
