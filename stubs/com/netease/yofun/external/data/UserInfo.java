// Stand-in for the channel SDK's signed-in user: the channel SDK cannot be had here.
package com.netease.yofun.external.data;

public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() { return uid; }

    public String getToken() { return token; }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", token=" + token + "}";
    }
}
