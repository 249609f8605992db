/*
 * Sends one asynchronous HTTP request and hands the parsed reply to a caller-supplied
 * RestClientCallback. execute builds the address from root_url and route, picks GET or POST, and
 * attaches a JsonHttpResponseHandler whose six overrides map one to one onto the six callback
 * methods. The shape of the body (JSON object, JSON array or plain text) decides which overload
 * the caller receives, and status codes, headers and throwables are dropped on the way.
 */
package com.jalrolix.roamingapp.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestClient {
    public enum Method {
        POST,
        GET
    }
    /**
     * Returns as soon as the request is queued, and the result arrives later through callback. The
     * URL is root_url followed directly by route with no separator added, so a root ending in "/"
     * plus route "signin" yields ".../signin". A null callback is allowed and makes the request
     * fire-and-forget.
     */
    public void execute(Method method, String root_url, String route, RequestParams params, final RestClientCallback callback) {

        // A fresh client is made per call, so no settings or connection state carry over between
        // requests.
        AsyncHttpClient client = new AsyncHttpClient();
        // Any value other than GET, null included, falls through to the POST branch.
        if(method == Method.GET) {
            // for Get method
           client.get(root_url + route, params, new JsonHttpResponseHandler() {

               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                   if (callback != null)
                       callback.onSuccess(response);
               }

               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                   if (callback != null)
                       callback.onSuccess(response);
               }

               // Reached when the parsed body is neither a JSON object nor a JSON array, and the
               // text is passed on as is.
               @Override
               public void onSuccess(int statusCode, Header[] headers, String response) {
                   if (callback != null)
                       callback.onSuccess(response);
               }

               // The status code is not forwarded, so the callback must judge the failure from the
               // body alone.
               @Override
               public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                   if (callback != null)
                       callback.onFailure(errorResponse);
               }

               @Override
               public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                   if (callback != null)
                       callback.onFailure(errorResponse);
               }

               @Override
               public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                   if (callback != null)
                       callback.onFailure(responseString);
               }
           });
        } else {
            // for Post method
            client.post(root_url + route, params, new JsonHttpResponseHandler() {
                // Same six mappings as the GET handler, so a change to one branch must be repeated
                // here to keep GET and POST callers seeing the same overloads.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (callback != null)
                        callback.onSuccess(response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    if (callback != null)
                        callback.onSuccess(response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    if (callback != null)
                        callback.onSuccess(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (callback != null)
                        callback.onFailure(errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if (callback != null)
                        callback.onFailure(errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (callback != null)
                        callback.onFailure(responseString);
                }
            });
        }
    }

    /**
     * Implementers must handle all six methods, because which one runs depends only on the body's
     * shape and on success versus failure.
     */
    public interface RestClientCallback {
        void onSuccess(JSONObject response);
        void onSuccess(JSONArray response);
        void onSuccess(String response);

        void onFailure(JSONObject errorResponse);
        void onFailure(JSONArray errorResponse);
        void onFailure(String error);
    }
}
