package com.nortatra.appbackup.service;

import com.nortatra.appbackup.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services on the JSON store's base URL. The system property "appbackup.api.url",
 * when set, points the base URL elsewhere (e.g. at a store on this machine).
 */
public final class RetrofitServiceGenerator {

    private RetrofitServiceGenerator() {
    }

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("appbackup.api.url", Constants.API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
