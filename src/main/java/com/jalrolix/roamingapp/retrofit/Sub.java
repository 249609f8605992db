/*
 * Gson fills the private fields by reflection; with no setters, the values cannot be changed from
 * code.
 */
package com.jalrolix.roamingapp.retrofit;

/**
 * Reply of activeSub, filled by Gson: {"errorCode":"0","message":"..."}. Error code "0" means the
 * subscriber was activated.
 */
public class Sub {

    private String errorCode;

    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
