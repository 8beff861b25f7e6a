// Stand-in for the Facebook SDK's AccessToken (see FacebookSdk for why the SDK is replaced). Names
// the user it was issued for, so the Graph "me" request can answer for that user.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    String userId() {
        return userId;
    }

    @Override
    public String toString() {
        return "AccessToken{user=" + userId + "}";
    }
}
