package com.cyvalor.starepaper.ui.activity.webviewpdf

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.artifex.mupdfdemo.MuPDFCore
import com.cyvalor.starepaper.R

/**
 * The simple reader, started instead of the full reader when the reading setting asks for it.
 * It shows every page of the PDF in [uri] at the screen's width, one under the other, without
 * overlays or reader controls.
 */
class WebViewPDFActivity : AppCompatActivity() {
    private var core: MuPDFCore? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_pdf_activity)

        // No overlay path: the simple reader draws the pages only.
        val opened = try {
            MuPDFCore(this, uri?.path ?: "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        core = opened
        findViewById<ListView>(R.id.pdfPageList)!!.adapter = PageAdapter(opened)
    }

    override fun onDestroy() {
        super.onDestroy()
        core?.onDestroy()
        core = null
    }

    /**
     * Pages are drawn when the list asks for their rows, so only the rows on screen hold a bitmap.
     */
    private inner class PageAdapter(private val pdf: MuPDFCore) : BaseAdapter() {
        override fun getCount(): Int = pdf.countPages()

        override fun getItem(position: Int): Any = position

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val image = convertView as? ImageView ?: ImageView(this@WebViewPDFActivity).apply {
                layoutParams = AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                adjustViewBounds = true
                setBackgroundColor(0xFFFFFFFF.toInt())
            }
            val size = pdf.getPageSize(position)
            val width = resources.displayMetrics.widthPixels
            val height = Math.max(1, (size.y * width / size.x).toInt())
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            pdf.drawSinglePage(position, bitmap, width, height)
            image.setImageBitmap(bitmap)
            return image
        }
    }

    companion object {
        /** The PDF to show, set by the caller before starting this activity. */
        var uri: Uri? = null
    }
}
