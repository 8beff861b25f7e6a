/*
 * Holds one static listener and relays strings to it; sendGaiView does nothing, and leaves the
 * stored string unchanged, until callback has been assigned.
 */
package com.artifex.mupdfdemo.custom;

public abstract class CallbackApplication {
    public static final class MuPDFCallbackClass {
        private static String gaiStr = "";
        public static MuPDFCallbackInterface callback;

        public static void sendGaiView(String str){
            if (callback != null){
                gaiStr = str;
                callback.callbackMethod(gaiStr);
            }
        }
    }

    public interface MuPDFCallbackInterface {
        void callbackMethod(String value);
    }
}
