// Stand-in for the old GCM client library's GCMRegistrar (no gcm client jar is served). The
// registration id lives in a SharedPreferences file; GCMBaseIntentService stores/clears it when a
// REGISTRATION intent arrives.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    static final String PREFS = "stub_gcm_registrar";
    static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
    }

    static void storeRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
    }
}
