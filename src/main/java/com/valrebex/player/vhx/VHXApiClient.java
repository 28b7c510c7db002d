/*
 * Builds the VHX service: an OkHttp client whose interceptor receives the token refresher, wrapped
 * in Retrofit with Gson conversion, so every call through the service passes that interceptor.
 */
package com.valrebex.player.vhx;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for a VHX server, with the request interceptor and Gson.
 */
class VHXApiClient {

    /**
     * Each call makes a new client and Retrofit instance, so callers should keep and reuse the
     * returned service.
     */
    static VHXApiService getApiService(String baseUrl, VHXClient.TokenRefresher tokenRefresher) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new VHXRequestInterceptor(tokenRefresher))
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VHXApiService.class);
    }
}
