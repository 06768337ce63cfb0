/*
 * Declares a Retrofit call fetching latest_app_version.json as a Gson JsonObject.
 */
package com.nortatra.appbackup.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIClient {

    @GET("latest_app_version.json")
    Call<JsonObject> getLatestAppVersion();
}
