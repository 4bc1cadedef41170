/*
 * Builds the ApiService on BASE_URL. The screens set BASE_URL to the account's AAA server at run
 * time, so the service is built again whenever BASE_URL has changed since the last call.
 */
package com.galvarix.galvarix_api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    /**
     * Root of the AAA server, ending in "/". Until a screen sets it (Register and FindPassword may
     * run before any sign-in), it is the balance server's root, the screens' own fallback.
     */
    public static String BASE_URL = MKApi.BALANCE_URL;

    private static final OkHttpClient sClient = new OkHttpClient();
    private static String sServiceBaseUrl;
    private static ApiService sApiService;

    static synchronized ApiService getApiService() {
        String baseUrl = BASE_URL;
        if (sApiService == null || !baseUrl.equals(sServiceBaseUrl)) {
            sApiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(sClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            sServiceBaseUrl = baseUrl;
        }
        return sApiService;
    }
}
