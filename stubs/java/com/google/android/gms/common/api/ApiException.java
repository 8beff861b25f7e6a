// Stand-in for Play services' ApiException: the real Play services artifacts are not on this class
// path. Carries a status code (e.g. 12501 = sign-in cancelled).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
