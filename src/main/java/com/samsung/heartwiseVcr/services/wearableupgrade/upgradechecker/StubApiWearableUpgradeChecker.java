/*
 * Asks a remote update server whether a newer wearable app build exists and turns its XML reply
 * into a CheckUpgradeResponse. checkUpdate returns a cold Observable. On each subscription it
 * checks connectivity, builds the query URL from the wearable through WearableUpgradeUtil, and
 * enqueues an OkHttp GET. The OkHttp callback then emits one response and completes.
 * parseCheckUpgradeResponse walks the reply with a pull parser and reads the result code, the
 * version name and the content size. Offline, transport and parse problems come back as a response
 * with success false and an error code, not through onError.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.upgradechecker;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeConstants;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.CheckUpgradeResponse;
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

public class StubApiWearableUpgradeChecker implements WearableUpgradeChecker {
    /**
     * Maps the server's numeric result codes. The parser consults only UPDATE_AVAILABLE (2) and
     * UPDATE_NOT_AVAILABLE (1). Every other value, listed here or not, is treated as a server
     * error.
     */
    enum ResponseCode {
        UPDATE_AVAILABLE(2),
        UPDATE_NOT_AVAILABLE(1),
        APP_NOT_FOUND_OR_NO_STUB_APPROVAL(0),
        PARAMETER_MISSING(1000),
        INVALID_MCC(1002),
        SERVICE_ERROR(2000),
        SERVER_TEMPORARILY_UNAVAILABLE(8800);
        int value;
        ResponseCode(int value) {
            this.value = value;
        }
        public int getValue() { return value; }
    }
    @Override
    public Observable<CheckUpgradeResponse> checkUpdate(Wearable wearable) {
        // Observable.create defers all work to subscription time, so each subscriber triggers its
        // own connectivity check and its own request.
        return Observable.create(new ObservableOnSubscribe<CheckUpgradeResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CheckUpgradeResponse> emitter) {
                // The offline case emits a failed NO_INTERNET response and completes before any
                // URL is built or any request is sent.
                if (!NetworkUtil.isInternetOn()) {
                    CheckUpgradeResponse checkUpgradeResponse = new CheckUpgradeResponse();
                    checkUpgradeResponse.setSuccess(false);
                    checkUpgradeResponse.setErrorCode(WearableUpgradeError.NO_INTERNET);
                    emitter.onNext(checkUpgradeResponse);
                    emitter.onComplete();
                    return;
                }

                String updateCheckingUrl = WearableUpgradeUtil.getUpdateCheckingUrl(wearable);

                // A new client is built per subscription. enqueue makes the call asynchronous, so
                // subscribe returns at once and the emission happens later on OkHttp's callback
                // thread.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(updateCheckingUrl)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any transport failure, such as a DNS failure or a timeout, is reported
                        // as NO_INTERNET, exactly like the offline case.
                        CheckUpgradeResponse checkUpgradeResponse = new CheckUpgradeResponse();
                        checkUpgradeResponse.setSuccess(false);
                        checkUpgradeResponse.setErrorCode(WearableUpgradeError.NO_INTERNET);
                        emitter.onNext(checkUpgradeResponse);
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody;
                        try {
                            // A failure while reading the body is sent to onFailure, so the
                            // subscriber still receives one NO_INTERNET response. The HTTP status
                            // is not checked, and whatever body arrives goes to the parser.
                            responseBody = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        CheckUpgradeResponse checkUpgradeResponse = parseCheckUpgradeResponse(responseBody);
                        emitter.onNext(checkUpgradeResponse);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private CheckUpgradeResponse parseCheckUpgradeResponse(String response) {
        CheckUpgradeResponse result = new CheckUpgradeResponse();
        StringBuffer sb = new StringBuffer();

        XmlPullParser xpp;
        try {
            xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(new StringReader(response));
            int eventType = xpp.getEventType();
            // These defaults apply when a tag is absent: empty version name, size 0, no update.
            // The result still reports success in that case.
            String versionName = "";
            long updatedFileSize = 0;
            boolean updateAvailable = false;

            // getName returns null for text and document events, so the isEmpty check below skips
            // them. Only named START_TAG events are examined.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag_name = xpp.getName();

                if(!TextUtils.isEmpty(tag_name)) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (WearableUpgradeConstants.RESULT_NODE.equalsIgnoreCase(tag_name)) {
                            sb.append(tag_name);
                            // nextText reads the element's text and moves to its END_TAG, so the
                            // next() at the bottom of the loop resumes after this element.
                            String resultCode = xpp.nextText();
                            // Non-numeric text throws NumberFormatException, which the catch below
                            // turns into SERVER_ERROR.
                            int code = Integer.parseInt(resultCode);

                            // Example: code 2 sets updateAvailable to true and code 1 sets it to
                            // false. Codes 0, 1000 or 8800 return SERVER_ERROR at once and drop
                            // any fields read so far.
                            if (code == ResponseCode.UPDATE_NOT_AVAILABLE.getValue()) {
                                updateAvailable = false;
                            } else if (code == ResponseCode.UPDATE_AVAILABLE.getValue()) {
                                updateAvailable = true;
                            } else {
                                Logger.error("parseCheckUpgradeResponse server response error " + resultCode);
                                result.setSuccess(false);
                                result.setErrorCode(WearableUpgradeError.SERVER_ERROR);
                                return result;
                            }
                        }

                        if (WearableUpgradeConstants.VERSION_NAME_NODE.equalsIgnoreCase(tag_name)) {
                            String versionFromServer = xpp.nextText();
                            Logger.info("Version from server " + versionFromServer);

                            // The server's version string plus FILE_EXTENTION becomes the update's
                            // file name.
                            versionName = versionFromServer + WearableUpgradeConstants.FILE_EXTENTION;
                        }

                        if (WearableUpgradeConstants.CONTENT_SIZE_NODE.equalsIgnoreCase(tag_name)) {
                            // Non-numeric size text throws, and the catch turns it into
                            // SERVER_ERROR.
                            updatedFileSize = Long.valueOf(xpp.nextText());
                        }
                    }
                }
                eventType = xpp.next();
            }

            // Reached only when the whole document is read without an exception or a rejected
            // code. A reply with no result tag at all still counts as success with no update.
            result.setSuccess(true);
            result.setUpdateAvailable(updateAvailable);
            result.setUpdatedFileName(versionName);
            result.setUpdatedFileSize(updatedFileSize);
        } catch (Exception e) {
            Logger.error("Received unexpected response from server", e);
            result.setSuccess(false);
            result.setErrorCode(WearableUpgradeError.SERVER_ERROR);
            return result;
        }

        return result;
    }
}
