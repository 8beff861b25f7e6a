/*
 * Renders one TextSpeechObject to PDF for the Android print framework. The framework calls
 * onLayout, which picks a page count from the media height, creates a new PrintedPdfDocument for
 * the attributes and reports whether the count changed. onWrite then draws each requested page
 * into that document, writes it to the given descriptor and closes it. onLayout must come before
 * each onWrite, because onWrite closes the document and sets the field to null. drawPage places
 * the title, the image and the message text, and does so only when the page count is 1.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextSpeechObjectPrintAdapter extends PrintDocumentAdapter {
    /**
     * The last reported count, starting at 0, so the first layout always reports a change.
     */
    private int pageCount;

    private TextSpeechObject mTso;

    private PrintedPdfDocument pdfDocument;

    private Context mContext;

    public TextSpeechObjectPrintAdapter(Context context, TextSpeechObject tso) {
        this.mTso = tso;
        this.mContext = context;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback, Bundle extras) {
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                callback.onLayoutCancelled();
            }
        });

        int calculatedPageCount;
        // Media height is in thousandths of an inch: below 1000 (one inch) gives 2 pages, while
        // 11000 gives 1.
        int heightMils = newAttributes.getMediaSize().getHeightMils();
        if (heightMils < 1000) {
            calculatedPageCount = 2;
        } else {
            calculatedPageCount = 1;
        }

        pdfDocument = new PrintedPdfDocument(mContext, newAttributes);
        // For example, a first call compares 0 with 1 and reports true; repeating the same media
        // size reports false.
        boolean layoutChanged = calculatedPageCount != pageCount;
        pageCount = calculatedPageCount;

        PrintDocumentInfo documentInfo = new PrintDocumentInfo.Builder("print_output.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount)
                .build();

        callback.onLayoutFinished(documentInfo, layoutChanged);
    }


    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor fd, CancellationSignal cancellationSignal, PrintDocumentAdapter.WriteResultCallback callback) {
        // On cancel, closes any open document and reports the cancellation.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (pdfDocument != null) {
                    pdfDocument.close();
                    pdfDocument = null;
                }
                callback.onWriteCancelled();
            }
        });
        if (cancellationSignal.isCanceled()) {
            return;
        }

        // Pages are indexed from 0, and only pages inside a requested range are started; ranges
        // [0-0] with two pages draw page 0 only.
        for (int i = 0; i < pageCount; i++) {
            if (pageRangesContainPage(i, pageRanges)) {
                PdfDocument.Page page = pdfDocument.startPage(i);

                drawPage(i, page.getCanvas());

                pdfDocument.finishPage(page);
            }
        }

        try {
            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            pdfDocument.writeTo(new FileOutputStream(fileDescriptor));
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            pdfDocument.close();
            pdfDocument = null;
        }

        callback.onWriteFinished(pageRanges);
    }

    /**
     * Range bounds are inclusive: page 3 is inside 2..5, and so is page 5.
     */
    private boolean pageRangesContainPage(int page, PageRange[] pageRanges) {
        for (PageRange pageRange : pageRanges) {
            if (page >= pageRange.getStart() && page <= pageRange.getEnd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the image again for each page; if that fails the page stays blank.
     */
    private void drawPage(int pageNumber, Canvas canvas) {
        Bitmap bitmap;
        //read file image to bitmap
        try {
            try (InputStream inputStream = new FileInputStream(mTso.getImage())) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();

        if (pageCount == 1) {
            int startX = 50;
            int startY = 30;
            // The right edge is inset 30 px from the canvas width, while the title's left edge is
            // at 50.
            int right = canvasWidth - startY;
            // The bottom of 0 is ignored, because drawTitle uses only left, top and width.
            Rect titleArea = new Rect(startX, startY, right, 0);
            int titleHeight = drawTitle(mTso.getTitle(), canvas, titleArea);
            int paddingAfterTitle = 50;
            // Measured from 0 rather than from the title's top: a title 29 px high puts the image
            // at 79.
            int imageTop = titleHeight + paddingAfterTitle;
            // A quarter of the canvas height minus 30: 792 px gives 168; a 400x200 bitmap then
            // gets width 2 * 168 = 336.
            int imageHeight = canvasHeight / 4 - startY;
            // Keep the image's aspect ratio at the chosen height
            int imageWidth = (int) ((double) bitmap.getWidth() / bitmap.getHeight() * imageHeight);

            Rect imageRenderArea = new Rect(startY, imageTop, imageWidth + startY, imageHeight + imageTop);
            drawImage(bitmap, canvas, imageRenderArea);


            int paddingAfterImage = 30;
            // Continuing the example, 79 + 168 + 30 gives text starting at 277.
            int contentTop = imageTop + imageHeight + paddingAfterImage;
            Rect textArea = new Rect(startY, contentTop, right, 0);
            drawText(mTso.getMessage(), canvas, textArea);
        }
    }

    /**
     * Wraps the title in bold 24 px, centred to the width of bounds, and returns its height in
     * pixels so the caller can place the image below it.
     */
    private int drawTitle(String title, Canvas canvas, Rect bounds) {
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(24);
        paint.setColor(Color.BLACK);

        StaticLayout staticLayout = new StaticLayout(title, paint, bounds.width(), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
        // StaticLayout draws at the canvas origin, so the canvas is moved to the top-left of
        // bounds and restored afterwards for the next drawing.
        canvas.save();

        canvas.translate(bounds.left, bounds.top);
        staticLayout.draw(canvas);

        canvas.restore();

        return staticLayout.getHeight();
    }

    private void drawText(String text, Canvas canvas, Rect bounds) {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        // Uses the default text size, centred and wrapped to the width of bounds.
        StaticLayout staticLayout = new StaticLayout(text, paint, bounds.width(), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
        canvas.save();

        canvas.translate(bounds.left, bounds.top);
        staticLayout.draw(canvas);

        canvas.restore();
    }

    private void drawImage(Bitmap bitmap, Canvas canvas, Rect bounds) {
        Paint paint = new Paint();
        // A null source rect scales the whole bitmap into bounds.
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }
}
