package com.jalrolix.roamingapp.retrofit;

import com.jalrolix.roamingapp.utils.UrlHelper;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ApiResquest. Its paths are absolute ("/roaming.php/..."), so the
 * base URL is the root (scheme://host:port/) of the app's server, UrlHelper.ROOT_URL.
 */
public class getRetrofit {

    public static Retrofit getRetrofit() {
        // HttpUrl.get throws IllegalArgumentException when ROOT_URL is not a valid http or https
        // URL.
        return new Retrofit.Builder()
                .baseUrl(HttpUrl.get(UrlHelper.ROOT_URL).resolve("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
