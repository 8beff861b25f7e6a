// Stand-in for Firebase Performance's OkHttp wrapper: the served firebase-perf needs
// firebase-config, which is not served. No measuring: the call is simply executed.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
