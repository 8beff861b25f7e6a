// Stand-in for the Facebook SDK's FacebookCallback (see FacebookSdk for why the SDK is replaced).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
