package com.facebook;

import java.util.Set;

/** Stand-in for the sign-in SDK's access token: the token, its permissions, expired or not. */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    private final boolean expired;

    public AccessToken(String token, Set<String> permissions, boolean expired) {
        this.token = token;
        this.permissions = permissions;
        this.expired = expired;
    }

    /** The current token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The token is kept in memory only; the real setter also caches it and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return expired;
    }
}
