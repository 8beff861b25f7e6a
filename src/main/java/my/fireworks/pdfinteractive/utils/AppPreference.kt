package my.fireworks.pdfinteractive.utils

import android.content.Context

/**
 * The reader's name for the app's preference store: both names read and write the same values.
 */
class AppPreference {
    companion object {
        fun getInstance(context: Context) = com.cyvalor.starepaper.utils.AppPreference.getInstance(context)
    }
}
