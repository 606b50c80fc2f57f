/*
 * Immutable answer that HttpHelperUtils.post builds, either from the backend's code, msg and data,
 * or as -1 with the exception text and no data.
 */
package com.velvonex.base.network;

import org.json.JSONObject;

/**
 * The backend's answer: its status code (1 is success), message and data.
 */
public class HttpResult {

    private final int statusCode;
    private final String message;
    private final JSONObject data;

    public HttpResult(int statusCode, String message, JSONObject data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the answer has no data object.
     */
    public JSONObject getData() {
        return data;
    }
}
