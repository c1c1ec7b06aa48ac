package com.samsung.heartwiseVcr.services.wearableupgrade.downloader;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitService {

    /**
     * The API answers with a raw ResponseBody, so no converter or call adapter is added. When
     * existingFileSize is positive, every request asks only for the bytes after it, e.g.
     * "Range: bytes=2000-" when 2000 bytes are already saved.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, long existingFileSize) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if (existingFileSize > 0) {
            httpClient.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Range", "bytes=" + existingFileSize + "-")
                    .build()));
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build();

        return retrofit.create(serviceClass);
    }
}
