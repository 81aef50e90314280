package com.facebook.login;

import java.util.Set;

/** Stand-in for the sign-in SDK's login result: the requested permissions not granted. */
public class LoginResult {
    private final Set<String> denied;

    LoginResult(Set<String> denied) {
        this.denied = denied;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return denied;
    }
}
