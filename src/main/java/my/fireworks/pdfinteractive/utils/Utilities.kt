package my.fireworks.pdfinteractive.utils

import android.app.AlertDialog
import android.content.Context

import com.takusemba.spotlight.target.SimpleTarget

/**
 * Small helpers for the audio reader screen.
 */
object Utilities {
    /**
     * A spotlight target over an article's area, in screen pixels: (x, y) is its top-left
     * corner, h and w its size. The area is lit as a rounded rectangle.
     */
    fun createTarget(context: Context, x: Float, y: Float, h: Float, w: Float): SimpleTarget {
        val radius = 8 * context.resources.displayMetrics.density
        return SimpleTarget.Builder()
            .setPoint(x, y)
            .setShape(LocalRoundedRectangle(h, w, radius))
            .setSize(w, h)
            .build()
    }

    /**
     * Shows the text (a section title) in a plain dialog with an OK button.
     */
    fun showAlertDialog(context: Context, title: String): AlertDialog {
        return AlertDialog.Builder(context)
            .setMessage(title)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
