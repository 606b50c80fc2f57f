package com.velvonex.base.bean;

/**
 * The signed-in user the page reports after login. Sent to the backend field by field.
 */
public class UserInfo {

    private String accessToken;
    private String userId;
    private String uniqueId;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
