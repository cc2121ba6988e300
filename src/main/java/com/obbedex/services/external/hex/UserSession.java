/*
 * Holds one login token, fixed at construction.
 */
package com.obbedex.services.external.hex;

public class UserSession {
    private final String token;

    public UserSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
