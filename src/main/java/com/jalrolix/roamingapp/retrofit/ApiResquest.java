/*
 * Declares a Retrofit call that posts a token and a language as form fields to the activeSub
 * endpoint and returns a Sub.
 */
package com.jalrolix.roamingapp.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiResquest {
    @FormUrlEncoded
    @POST("/roaming.php/activeSub")
    Call<Sub> sendTokent(@Field("token") String token, @Field("language") String language);
}
