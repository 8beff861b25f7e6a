// Stand-in for the Facebook SDK's FacebookException: the login stand-ins here replace the SDK (its
// LoginButton and Graph calls need generated R classes, an app id and the network).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
