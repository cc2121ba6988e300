/*
 * One static instance, created when the class loads, carries the app id and the user session. Both
 * start null and change only through their setters.
 */
package com.obbedex.services.external.hex;

/**
 * SDK 的应用 id 与当前登录会话；未登录时会话为 null
 */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();
    private String appId;
    private UserSession userSession;

    public static SdkContext getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }
}
