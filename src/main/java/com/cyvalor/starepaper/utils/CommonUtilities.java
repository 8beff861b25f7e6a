package com.cyvalor.starepaper.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "MomsApp";

    /**
     * Variable to hold intent action which is used to communication message status.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.cyvalor.momsapp.DISPLAY_MESSAGE";

    /**
     * Variable to hold intent key which is used to communication message status.
     */
    static final String EXTRA_KEY = "action";

    /**
     * Variable to hold intent value which is used to communication message status.
     */
    static final String EXTRA_VALUE = "value";

    /**
     * Variable to hold intent key  which is used to communication message status.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context to communicate message between components
     * @param message to set, to display to the end user.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers must register for DISPLAY_MESSAGE_ACTION and read the text under
        // EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The "action" extra holds its own key string as value.
        intent.putExtra(EXTRA_KEY, EXTRA_KEY);
        // Sent as an ordinary broadcast, reaching every receiver whose filter matches the action.
        context.sendBroadcast(intent);
    }
}
