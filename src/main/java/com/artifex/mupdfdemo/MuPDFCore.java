/*
 * Wraps the native MuPDF engine loaded from the "mupdf" library and adds two layers on top of it:
 * rendering in single-page or two-page spread mode, and loading per-page interactive overlay
 * regions from a pages.xml file and per-page HTML files. Most page-level calls first run gotoPage,
 * which loads a page in the native document and caches its width and height in pageWidth and
 * pageHeight. Later calls then act on that current page, and the synchronized methods keep this
 * current-page state and the shared bitmap and canvas fields from being mixed across threads.
 * countPages must run before any page access, because gotoPage clamps page numbers against the
 * page count it caches. onDestroy must be the last call. The interactive data is parsed once in
 * the constructor when a path is given, and is then only read back by page number.
 */
package com.artifex.mupdfdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Html;

import com.artifex.mupdfdemo.custom.InteractiveData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MuPDFCore
{

	/**
	 * Created once per class load, after the native library load has been attempted, and shared by
	 * every instance.
	 */
	public static Gson gson;

	static
	{
		try
		{
			// Runs once when the class is first loaded, before any native method of this class can
			// be called; an Exception thrown here is only printed.
			System.loadLibrary("mupdf");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		gson = new Gson();
	}

	/* Readable members */
	private long globals;
	/**
	 * Assigned only by the buffer constructor, before openBuffer runs, so the bytes are already in
	 * this field when the native open happens.
	 */
	private byte buffer[];
	private String file_format;
	private boolean isUnencryptedPDF;
	/**
	 * Final and set once by each constructor: true for the buffer constructor and false for the
	 * file constructor.
	 */
	private final boolean wasOpenedFromBuffer;

	/* The native functions */
	private native long openFile(String filename);

	/**
	 * Only the magic string is passed; the buffer constructor substitutes an empty string when it
	 * is null.
	 */
	private native long openBuffer(String magic);

	private native int countPagesInternal();

	private native void gotoPageInternal(int localActionPageNum);

	private native float getPageWidth();

	private native float getPageHeight();

	/**
	 * Renders a patchW by patchH window into bitmap, taken at patchX and patchY from the current
	 * page scaled to pageW by pageH pixels. The page must already be selected with gotoPage.
	 * cookiePtr is the native handle held by a Cookie.
	 */
	private native void drawPage(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookiePtr);

	/**
	 * Unlike the native drawPage, this call takes the page index directly, so updatePage never
	 * runs gotoPage.
	 */
	private native void updatePageInternal(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookiePtr);

	private native RectF[] searchPage(String text);

	private native TextChar[][][][] text();

	private native byte[] textAsHtml();

	private native void addMarkupAnnotationInternal(PointF[] quadPoints, int type);

	private native void addInkAnnotationInternal(PointF[][] arcs);

	private native void addLinkAnnotationInternal(PointF[] points, String uri);

	private native void deleteAnnotationInternal(int annot_index);

	private native int passClickEventInternal(int page, float x, float y);

	private native void setFocusedWidgetChoiceSelectedInternal(String[] selected);

	private native String[] getFocusedWidgetChoiceSelected();

	private native String[] getFocusedWidgetChoiceOptions();

	private native int setFocusedWidgetTextInternal(String text);

	private native String getFocusedWidgetTextInternal();

	private native int getFocusedWidgetTypeInternal();

	private native int getFocusedWidgetSignatureState();

	private native String checkFocusedSignatureInternal();

	private native boolean signFocusedSignatureInternal(String keyFile, String password);

	private native LinkInfo[] getPageLinksInternal(int page);

	private native RectF[] getWidgetAreasInternal(int page);

	private native Annotation[] getAnnotationsInternal(int page);

	private native OutlineItem[] getOutlineInternal();

	private native boolean hasOutlineInternal();

	private native boolean needsPasswordInternal();

	private native MuPDFAlertInternal waitForAlertInternal();

	private native void replyToAlertInternal(MuPDFAlertInternal alert);

	private native void startAlertsInternal();

	private native void stopAlertsInternal();

	private native void destroying();

	private native boolean hasChangesInternal();

	private native void saveInternal();

	private native String fileFormatInternal();

	private native boolean isUnencryptedPDFInternal();

	public native boolean javascriptSupported();

	/**
	 * Returns the number of pages, or of spreads when two pages are shown.
	 */
	public int countPages()
	{
		// The count is cached after the first call, with -1 meaning not yet counted. Every later
		// call, and every clamp in gotoPage, uses this cached value.
		if (numPages < 0) numPages = countPagesSynchronized();
		if (displayPages == 1)
		{
			return numPages;
		}
		else
		{
			// Both branches give the same spread count: page 0 stands alone and the rest pair up.
			// Example: 6 pages gives 6/2+1 = 4 spreads ([0], [1,2], [3,4], [5]), and 5 pages gives
			// 5/2+1 = 3 spreads ([0], [1,2], [3,4]).
			if (numPages % 2 == 0)
				return numPages / 2 + 1;
			else
				return numPages / 2 + 1;
		}
	}

	public String fileFormat()
	{
		return file_format;
	}

	public boolean isUnencryptedPDF()
	{
		return isUnencryptedPDF;
	}

	public boolean wasOpenedFromBuffer()
	{
		return wasOpenedFromBuffer;
	}

	private synchronized int countPagesSynchronized()
	{
		// Serialised on this core so the native count cannot interleave with other synchronized
		// native calls.
		return countPagesInternal();
	}

	/* Shim function */
	private void gotoPage(int localActionPageNum)
	{
		// Clamps the index into 0 to numPages-1. This depends on countPages having filled
		// numPages: while numPages is still -1, every index from -1 upward is clamped to -2.
		if (localActionPageNum > numPages - 1) localActionPageNum = numPages - 1;
		else if (localActionPageNum < 0) localActionPageNum = 0;
		gotoPageInternal(localActionPageNum);
		pageWidth = getPageWidth();
		pageHeight = getPageHeight();

		// A size of exactly 100 by 100 triggers a second load and measurement of the same page.
		// Whatever the second reading gives is kept.
		if (pageWidth == pageHeight && pageHeight == 100)
		{
			gotoPageInternal(localActionPageNum);
			pageWidth = getPageWidth();
			pageHeight = getPageHeight();
		}
	}

	public synchronized PointF getPageSize(int pageNum)
	{
		float pageWidth = 0;
		float pageHeight = 0;
		// The locals declared above are only used in the two-page branch. In one-page mode the
		// result is just the cached size of pageNum.
		if (displayPages == 1)
		{
			gotoPage(pageNum);
			return new PointF(this.pageWidth, this.pageHeight);
		}
		else
		{
			gotoPage(pageNum);
			// Here pageNum is a single-page index, not a spread index. The first and last pages
			// stand alone, so they report double their own width to fill a full spread.
			if (pageNum == numPages - 1 || pageNum == 0)
			{
				return new PointF(this.pageWidth * 2, this.pageHeight);
			}
			else
			{
				pageWidth = this.pageWidth;
				pageHeight = this.pageHeight;
				gotoPage(pageNum + 1);
				// A middle spread is as wide as both pages together and as tall as the taller one.
				// Example: 600x800 and 610x820 give 1210x820. gotoPage(pageNum + 1) leaves the
				// following page as the current page.
				float f = pageWidth + this.pageWidth;
				pageHeight = Math.max(pageHeight, this.pageHeight);
				return new PointF(f, pageHeight);
			}
		}
	}

	public MuPDFAlert waitForAlert()
	{
		MuPDFAlertInternal alert = waitForAlertInternal();
		// A null from the native wait is returned as null rather than converted.
		return alert != null ? alert.toAlert() : null;
	}

	public void replyToAlert(MuPDFAlert alert)
	{
		replyToAlertInternal(new MuPDFAlertInternal(alert));
	}

	public void stopAlerts()
	{
		stopAlertsInternal();
	}

	public void startAlerts()
	{
		startAlertsInternal();
	}

	public synchronized void onDestroy()
	{
		// Zeroing globals marks the native document as released; no other method on this core
		// should be called afterwards.
		destroying();
		globals = 0;
	}

	/**
	 * An inner class, so the native cookie calls run on the owning core. Each Cookie holds a
	 * native pointer from creation until destroy is called, and abort can be used to stop a render
	 * that uses it.
	 */
	public class Cookie
	{
		private final long cookiePtr;

		public Cookie()
		{
			cookiePtr = createCookie();
		}

		public void abort() { abortCookie(cookiePtr); }

		public void destroy() { destroyCookie(cookiePtr); }
	}

	private native long createCookie();

	private native void abortCookie(long cookiePtr);

	private native void destroyCookie(long cookiePtr);

	private float pageWidth;
	private float pageHeight;
	/**
	 * -1 is the not-yet-counted sentinel that countPages checks.
	 */
	private int numPages = -1;
	/**
	 * Either 1 or 2, as enforced by setDisplayPages. It decides whether page numbers passed to
	 * drawPage, updatePage and countPages are pages or spreads.
	 */
	private int displayPages = 1;

	private Paint paint;
	/**
	 * Scratch bitmaps and a canvas shared by drawPage and updatePage. They are reassigned on every
	 * call and recycled after each use, so they carry no state between calls.
	 */
	private Bitmap leftBm;
	private Bitmap rightBm;
	private Canvas canvas;

	private Context cntxt;

	public MuPDFCore(Context context, byte buffer[], String magic, String absolutePath) throws Exception
	{
		canvas = null;
		rightBm = null;
		leftBm = null;
		cntxt = context;
		this.buffer = buffer;
		// A native handle of 0 means the open failed, which the next check turns into an
		// exception.
		globals = openBuffer(magic != null ? magic : "");
		if (globals == 0)
		{
			throw new Exception(context.getString(R.string.cannot_open_buffer));
		}
		file_format = fileFormatInternal();
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		isUnencryptedPDF = isUnencryptedPDFInternal();
		wasOpenedFromBuffer = true;
		// The overlay data is loaded only when a path is supplied; without one, the interactive
		// lookups return empty results.
		if (absolutePath != null) prepareInteractive(absolutePath);
	}

	public MuPDFCore(Context context, String filename, String absolutePath) throws Exception
	{
		canvas = null;
		rightBm = null;
		leftBm = null;
		cntxt = context;
		mFileName = filename;
		// mFileName is set only on this path. A buffer-opened core leaves it null, so getFileName
		// returns null and getFileDirectory passes null to new File.
		globals = openFile(filename);

		if (globals == 0)
		{
			throw new Exception(String.format(context.getString(R.string.cannot_open_file_Path), filename));
		}
		file_format = fileFormatInternal();
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		isUnencryptedPDF = isUnencryptedPDFInternal();
		wasOpenedFromBuffer = false;
		if (absolutePath != null)
		{
			prepareInteractive(absolutePath);
		}
	}

	public synchronized Bitmap getResizedBitmap(Bitmap bm, int newHeight)
	{
		// Scales so that the longer side becomes newHeight while keeping the aspect ratio.
		// Example: 1200x800 gives ratio 1.5, so 600x400 for newHeight 600. 800x1200 gives 400x600.
		// A square image takes the else branch and becomes 600x600.
		float ratio = (float) bm.getWidth() / bm.getHeight();
		int width = 0;
		int height = 0;

		if (ratio > 1)
		{
			width = newHeight;
			height = (int) (newHeight / ratio);
		}
		else
		{
			height = newHeight;
			width = (int) (newHeight * ratio);
		}

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
		return resizedBitmap;
	}

	public synchronized void drawPage(final Bitmap bitmap, final int pageNum, final int pageW, final int pageH, final int patchX, final int patchY, final int patchW, final int patchH, final MuPDFCore.Cookie cookie)
	{
		canvas = null;
		try
		{
			// The canvas wraps the caller's bitmap, so everything composed below, including the
			// half-page copies, lands in that bitmap.
			canvas = new Canvas(bitmap);
			if (displayPages == 1)
			{
				gotoPage(pageNum);
				drawPage(bitmap, pageW, pageH, patchX, patchY, patchW, patchH, cookie.cookiePtr);
				System.out.println("Cookie Single " + cookie.cookiePtr + " Page no " + pageNum);
			}
			else
			{
				// Converts a spread index into the page shown on its left. Spread 0 is page 0, and
				// spread n is page 2n-1. Example: spread 2 shows pages 3 and 4.
				int page = 0;
				if (pageNum == 0) page = 0;
				else page = (pageNum * 2) - 1;

				int leftPageWidth = 0;
				int rightPageWidth = 0;
				leftPageWidth = pageW / 2;
				// An odd width gives the extra pixel to the right half. Example: pageW 1001 gives
				// a left half of 500 and a right half of 501.
				rightPageWidth = pageW - leftPageWidth;
				// cropLeftWidth is how much of the patch lies on the left half. Example: a left
				// half of 500, patchX 300 and patchW 400 give min(500, 200) = 200 on the left and
				// 200 on the right. With patchX 600 it is clamped to 0, so all 400 pixels fall on
				// the right.
				int cropLeftWidth = Math.min(leftPageWidth, leftPageWidth - patchX);
				if (cropLeftWidth < 0) cropLeftWidth = 0;
				int cropRightWidth = patchW - cropLeftWidth;

				// The last-page test comes before the page-0 test. In a one-page document page 0
				// is therefore drawn on the left and the right half is left empty.
				if (page == numPages - 1)
				{
					// With CLEAR mode the colour argument is ignored and the whole bitmap becomes
					// transparent.
					canvas.drawColor(Color.argb(0xFF, 0xAA, 0xAA, 0xAA), Mode.CLEAR);
					// If the patch lies entirely on the right half there is nothing to draw, so
					// the cleared bitmap is returned as is.
					if (cropLeftWidth <= 0) return;
					leftBm = Bitmap.createBitmap(cropLeftWidth, patchH, getBitmapConfig());
					gotoPage(page);
					drawPage(leftBm, leftPageWidth, pageH, patchX, patchY, cropLeftWidth, patchH, cookie.cookiePtr);

					System.out.println("Cookie left" + cookie.cookiePtr);
					canvas.drawBitmap(leftBm, 0, 0, paint);
					leftBm.recycle();
				}
				else if (page == 0)
				{
					if (cropLeftWidth > 0)
					{
						canvas.drawColor(Color.rgb(0xAA, 0xAA, 0xAA), Mode.CLEAR);
						leftBm = Bitmap.createBitmap(cropLeftWidth, patchH, getBitmapConfig());
						// For the first spread, the left half is filled with a freshly created
						// blank bitmap; page 0 itself goes on the right half.
						canvas.drawBitmap(leftBm, 0, 0, paint);
						leftBm.recycle();
					}
					if (cropRightWidth > 0)
					{
						rightBm = Bitmap.createBitmap(cropRightWidth, patchH, getBitmapConfig());
						int patchLeftX = 0;
						// The right half's own x offset: 0 when the patch straddles the middle,
						// otherwise patchX minus the left width. Example: patchX 600 with a left
						// half of 500 gives 100.
						if (cropLeftWidth == 0) patchLeftX = patchX - leftPageWidth;
						gotoPage(page);
						drawPage(rightBm, rightPageWidth, pageH, patchLeftX, patchY, cropRightWidth, patchH, cookie.cookiePtr);
						System.out.println("Cookie right" + cookie.cookiePtr);
						canvas.drawBitmap(rightBm, cropLeftWidth, 0, paint);
						rightBm.recycle();
					}
				}
				else
				{
					// A fresh canvas over the same bitmap, cleared so that the two half-pages are
					// composed on a transparent background.
					canvas = new Canvas(bitmap);
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					if (cropLeftWidth > 0)
					{
						leftBm = Bitmap.createBitmap(cropLeftWidth, patchH, getBitmapConfig());
						gotoPage(page);
						drawPage(leftBm, leftPageWidth, pageH, patchX, patchY, cropLeftWidth, patchH, cookie.cookiePtr);
						System.out.println("Cookie two page left" + cookie.cookiePtr);
						canvas.drawBitmap(leftBm, 0, 0, paint);
						leftBm.recycle();
					}
					if (cropRightWidth > 0)
					{
						rightBm = Bitmap.createBitmap(cropRightWidth, patchH, getBitmapConfig());
						int patchLeftX = 0;
						if (cropLeftWidth == 0) patchLeftX = patchX - leftPageWidth;
						gotoPage(page + 1);
						drawPage(rightBm, rightPageWidth, pageH, patchLeftX, patchY, cropRightWidth, patchH, cookie.cookiePtr);
						System.out.println("Cookie two page right" + cookie.cookiePtr);
						canvas.drawBitmap(rightBm, cropLeftWidth, 0, paint);
						rightBm.recycle();
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			// On out-of-memory the partial result is cleared and a dialog is offered. The
			// neighbour numbers are derived from pageNum, which is a spread index in two-page
			// mode.
			if (canvas != null) canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			final int nextPage = pageNum + 1;
			final int previousPage = pageNum - 1;
			outOfMemoryDialog(cntxt, nextPage, previousPage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void outOfMemoryDialog(Context context, final int nextPage, final int previousPage)
	{
		// Skip calls gotoPage for the next page if it exists. On the last page in two-page mode it
		// uses the previous page instead, and in one-page mode it does nothing. Wait only closes
		// the dialog. Neither choice redraws anything.
		new AlertDialog.Builder(cntxt).setTitle("High Memory Usage detected").setMessage("This page is taking too much memory to display.").setPositiveButton("Skip", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (nextPage < countSinglePages()) gotoPage(nextPage);
				else
				{
					if (getDisplayPages() != 1) gotoPage(previousPage);
					else return;
				}
			}
		}).setNegativeButton("Wait", null).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public synchronized void updatePage(final Bitmap bitmap, final int pageNum, final int pageW, final int pageH, final int patchX, final int patchY, final int patchW, final int patchH, final MuPDFCore.Cookie cookie)
	{
		Canvas canvas = null;
		// in two-page mode the out-of-memory dialog refers to the first page of the spread
		int page = pageNum;
		try
		{
			canvas = new Canvas(bitmap);
			if (displayPages == 1)
			{
				// In one-page mode the whole target is updated in place by page index, with no
				// composition step.
				updatePageInternal(bitmap, pageNum, pageW, pageH, patchX, patchY, patchW, patchH, cookie.cookiePtr);
			}
			else
			{
				if (pageNum == 0) page = 0;
				else page = (pageNum * 2) - 1;

				int leftPageWidth = pageW / 2;
				int rightPageWidth = pageW - leftPageWidth;
				int cropLeftWidth = Math.min(leftPageWidth, leftPageWidth - patchX);
				if (cropLeftWidth < 0) cropLeftWidth = 0;
				int cropRightWidth = patchW - cropLeftWidth;
				if (page == numPages - 1)
				{
					canvas.drawColor(Color.argb(0xFF, 0xAA, 0xAA, 0xAA), Mode.CLEAR);
					if (cropLeftWidth <= 0) return;
					// The left half is seeded from the matching region of the target bitmap, after
					// that region has been cleared. Its width is capped at the target width, so
					// the region cannot extend past the bitmap.
					leftBm = bitmap.createBitmap(bitmap, 0, 0, cropLeftWidth < bitmap.getWidth() ? cropLeftWidth : bitmap.getWidth(), patchH);
					updatePageInternal(leftBm, page, leftPageWidth, pageH, patchX, patchY, cropLeftWidth, patchH, cookie.cookiePtr);
					canvas.drawBitmap(leftBm, 0, 0, paint);
					leftBm.recycle();
				}
				else if (page == 0)
				{
					if (cropLeftWidth > 0)
					{
						// Only the left strip is cleared, so the right strip keeps its previous
						// pixels when it is copied below as the base for the partial update.
						canvas.save();
						canvas.clipRect(0, 0, cropLeftWidth, patchH);
						canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
						canvas.restore();
					}
					if (cropRightWidth > 0)
					{
						// The right half is copied from the target starting at cropLeftWidth and
						// updated as page 0 at the right-half offset.
						rightBm = bitmap.createBitmap(bitmap, cropLeftWidth, 0, cropRightWidth, patchH);
						int patchLeftX = 0;
						if (cropLeftWidth == 0) patchLeftX = patchX - leftPageWidth;
						updatePageInternal(rightBm, page, rightPageWidth, pageH, patchLeftX, patchY, cropRightWidth, patchH, cookie.cookiePtr);
						canvas.drawBitmap(rightBm, cropLeftWidth, 0, paint);
						rightBm.recycle();
					}
				}
				else
				{
					// The whole target is cleared first, so both half copies start out transparent
					// rather than holding the previous render.
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					if (cropLeftWidth > 0)
					{
						leftBm = bitmap.createBitmap(bitmap, 0, 0, cropLeftWidth < bitmap.getWidth() ? cropLeftWidth : bitmap.getWidth(), patchH);
						updatePageInternal(leftBm, page, leftPageWidth, pageH, patchX, patchY, cropLeftWidth, patchH, cookie.cookiePtr);
						canvas.drawBitmap(leftBm, 0, 0, paint);
						leftBm.recycle();
					}
					if (cropRightWidth > 0)
					{
						rightBm = bitmap.createBitmap(bitmap, cropLeftWidth, 0, cropRightWidth, patchH);
						int patchLeftX = 0;
						if (cropLeftWidth == 0) patchLeftX = patchX - leftPageWidth;
						updatePageInternal(rightBm, page + 1, rightPageWidth, pageH, patchLeftX, patchY, cropRightWidth, patchH, cookie.cookiePtr);
						canvas.drawBitmap(rightBm, cropLeftWidth, 0, paint);
						rightBm.recycle();
					}
				}
			}

		}
		catch (OutOfMemoryError e)
		{
			if (canvas != null) canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			final int nextPage = page + 1;
			final int previousPage = page - 1;
			outOfMemoryDialog(cntxt, nextPage, previousPage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public synchronized PassClickResult passClickEvent(int pageNum, float x, float y)
	{
		// Any non-zero native result counts as a change.
		boolean changed = passClickEventInternal(pageNum, x, y) != 0;

		// The native widget type is used as an ordinal into WidgetType, so it must lie within that
		// enum's range. Text, choice and signature widgets get result objects that carry their
		// current value.
		switch (WidgetType.values()[getFocusedWidgetTypeInternal()])
		{
		case TEXT:
			return new PassClickResultText(changed, getFocusedWidgetTextInternal());
		case LISTBOX:
		case COMBOBOX:
			return new PassClickResultChoice(changed, getFocusedWidgetChoiceOptions(), getFocusedWidgetChoiceSelected());
		case SIGNATURE:
			return new PassClickResultSignature(changed, getFocusedWidgetSignatureState());
		default:
			return new PassClickResult(changed);
		}
	}

	public synchronized boolean setFocusedWidgetText(int pageNum, String text)
	{
		boolean success;
		// The page is loaded first so that the native text call applies to the focused widget on
		// that page; a non-zero result means success.
		gotoPage(pageNum);
		success = setFocusedWidgetTextInternal(text) != 0 ? true : false;
		return success;
	}

	public synchronized void setFocusedWidgetChoiceSelected(String[] selected)
	{
		setFocusedWidgetChoiceSelectedInternal(selected);
	}

	public synchronized String checkFocusedSignature()
	{
		return checkFocusedSignatureInternal();
	}

	public synchronized boolean signFocusedSignature(String keyFile, String password)
	{
		return signFocusedSignatureInternal(keyFile, password);
	}

	public synchronized LinkInfo[] getPageLinks(int page)
	{
		return getPageLinksInternal(page);
	}

	public synchronized RectF[] getWidgetAreas(int page)
	{
		return getWidgetAreasInternal(page);
	}

	public synchronized Annotation[] getAnnoations(int page)
	{
		return getAnnotationsInternal(page);
	}

	public synchronized RectF[] searchPage(int page, String text)
	{
		// searchPage and html both need the page loaded, because their native calls read the
		// current page.
		gotoPage(page);
		return searchPage(text);
	}

	public synchronized byte[] html(int page)
	{
		gotoPage(page);
		return textAsHtml();
	}

	public synchronized TextWord[][] textLines(int page)
	{
		gotoPage(page);
		// The native text is nested as blocks, then lines, then spans, then characters. Each line
		// becomes one array of words; null blocks are skipped and lines with no words are dropped.
		TextChar[][][][] chars = text();
		ArrayList<TextWord[]> lns = new ArrayList<TextWord[]>();
		for (TextChar[][][] bl : chars)
		{
			if (bl == null) continue;
			for (TextChar[][] ln : bl)
			{
				ArrayList<TextWord> wds = new ArrayList<TextWord>();
				TextWord wd = new TextWord();
				for (TextChar[] sp : ln)
				{
					for (TextChar tc : sp)
					{
						// Spaces end a word only if it has collected characters, so runs of spaces
						// never produce empty words. Example: "ab  c" gives the words "ab" and
						// "c".
						if (tc.c != ' ') wd.Add(tc);
						else if (wd.w.length() > 0)
						{
							wds.add(wd);
							wd = new TextWord();
						}
					}
				}
				// The last word of a line has no trailing space to close it, so it is added here.
				if (wd.w.length() > 0) wds.add(wd);
				if (wds.size() > 0)
				{
					TextWord[] textWords = new TextWord[wds.size()];
					textWords = (wds.toArray(textWords));
					lns.add(textWords);
				}
			}
		}
		TextWord[][] tt = new TextWord[lns.size()][];
		tt = lns.toArray(tt);
		return tt;
	}

	public synchronized void addLinkAnnotation(int page, PointF[] points, String uri)
	{
		// Each annotation call loads the page first because the native annotation functions act on
		// the current page. Markup types are passed as enum ordinals.
		gotoPage(page);
		addLinkAnnotationInternal(points, uri);
	}

	public synchronized void addMarkupAnnotation(int page, PointF[] points, Annotation.Type type)
	{
		gotoPage(page);
		addMarkupAnnotationInternal(points, type.ordinal());
	}

	public synchronized void addInkAnnotation(int page, PointF[][] arcs)
	{
		gotoPage(page);
		addInkAnnotationInternal(arcs);
	}

	public synchronized void deleteAnnotation(int page, int annot_index)
	{
		gotoPage(page);
		deleteAnnotationInternal(annot_index);
	}

	public synchronized boolean hasOutline()
	{
		return hasOutlineInternal();
	}

	public synchronized OutlineItem[] getOutline()
	{
		return getOutlineInternal();
	}

	public synchronized boolean needsPassword()
	{
		return needsPasswordInternal();
	}

	public synchronized boolean authenticatePassword(String password)
	{
		return authenticatePasswordInternal(password);
	}

	private native boolean authenticatePasswordInternal(String password);

	public synchronized boolean hasChanges()
	{
		return hasChangesInternal();
	}

	public synchronized void save()
	{
		saveInternal();
	}

	public String getFileName()
	{
		return mFileName;
	}

	public String getFileDirectory()
	{
		return new File(getFileName()).getParent();
	}

	private ArrayList<Point> pageDimensions;

	public int countSinglePages()
	{
		return numPages;
	}

	public int getDisplayPages()
	{
		return displayPages;
	}

	public void setDisplayPages(int displayPages) throws IllegalStateException
	{
		// Only 1 and 2 are accepted. The mode is read on every later call to countPages,
		// getPageSize, drawPage and updatePage, so changing it reinterprets the page numbers that
		// callers pass in.
		if (displayPages > 0 && displayPages <= 2) this.displayPages = displayPages;
		else throw new IllegalStateException("MuPDFCore can only handle 1 or 2 pages per screen!");
	}

	public synchronized PointF getSinglePageSize(int pageNum)
	{
		// Always a single page, whatever display mode is set.
		gotoPage(pageNum);
		return new PointF(pageWidth, pageHeight);
	}

	public synchronized void drawSinglePage(int pageNum, Bitmap sharedSinglePageBitmap, int displayWidth, int displayHeight)
	{
		// Draws the whole page at the display size as one patch, bypassing the spread logic.
		drawPageSynchronized(pageNum, sharedSinglePageBitmap, displayWidth, displayHeight, 0, 0, displayWidth, displayHeight);
	}

	public synchronized void drawPageSynchronized(int pageNum, final Bitmap bitmap, final int pageW, final int pageH, final int patchX, final int patchY, final int patchW, final int patchH)
	{
		gotoPage(pageNum);
		// Each call makes its own cookie and destroys it in finally, so the native cookie is
		// released even if the draw throws.
		Cookie cookie = new Cookie();
		try
		{
			drawPage(bitmap, pageW, pageH, patchX, patchY, patchW, patchH, cookie.cookiePtr);
		}
		finally
		{
			cookie.destroy();
		}
	}

	private Bitmap.Config getBitmapConfig()
	{
		// Four bytes per pixel. Every half-page scratch bitmap in drawPage costs
		// cropWidth*patchH*4 bytes.
		return Bitmap.Config.ARGB_8888;
	}

	public Point getPageDimensions(int size)
	{
		// Null until pages.xml has been parsed. Entries are null for slides whose size was never
		// known, and an index outside the list throws.
		if (pageDimensions == null) return null;
		return pageDimensions.get(size);
	}

	private HashMap<String, InteractiveData[]> interactivesArray;

	public ArrayList<InteractiveData[]> getAllInteractive()
	{
		// The map keys are page numbers as strings, taken from the HTML file names. The list has
		// one slot per page up to the highest key, and pages without data stay null.
		if (interactivesArray == null) return new ArrayList<InteractiveData[]>();
		int maxKey = 0;
		String[] keys = interactivesArray.keySet().toArray(new String[0]);
		for (String key : keys)
		{
			int pageNo = Integer.parseInt(key);
			if (pageNo > maxKey) maxKey = pageNo;
		}
		ArrayList<InteractiveData[]> allInteractiveArray = new ArrayList<InteractiveData[]>();
		// Example: the keys "1" and "3" give [data1, null, data3]. A key of "0" maps to index -1
		// and throws, and a non-numeric key makes parseInt throw.
		for (int count = 0; count < maxKey; count++)
		{
			allInteractiveArray.add(null);
		}

		for (String key : keys)
			allInteractiveArray.set(Integer.parseInt(key) - 1, interactivesArray.get(key));
		return allInteractiveArray;
	}

	public InteractiveData[] getInteractive(int pageExtracted)
	{
		if (interactivesArray == null) return new InteractiveData[0];
		// Missing pages, or data that was never loaded, give an empty array rather than null.
		if (interactivesArray.containsKey("" + pageExtracted)) return interactivesArray.get("" + pageExtracted);
		else return new InteractiveData[0];
	}

	private String mFileName;

	private void prepareInteractive(String fileName)
	{
		String[] inter = new String[] { "link", "video", "audio" };
		String[] interUrl = new String[] { "http://www.google.com.my", "http://www.youtube.com", "http://www.soundcloud.com" };

		ArrayList<String> alPaths = processPagesXML(fileName);

		interactivesArray = new HashMap<String, InteractiveData[]>();

		for (int i = 0; i < alPaths.size(); i++)
		{
			// The key is the file name between the last "/" and the last ".". Example:
			// ".../pages/3.html" becomes "3", which getInteractive later matches by page number.
			String kelnum = alPaths.get(i).substring((alPaths.get(i).lastIndexOf("/")) + 1, (alPaths.get(i).lastIndexOf(".")));
			interactivesArray.put("" + kelnum, processHTML(alPaths.get(i)));
		}
	}

	private ArrayList<String> processPagesXML(String fileName)
	{
		Integer lngWidth = null;
		Integer lngHeight = null;
		ArrayList<String> path = new ArrayList<String>();
		BufferedReader br = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// A path with no "/", or with only a leading one, skips parsing. The result is then an
			// empty list and pageDimensions is left as it was.
			if (fileName.lastIndexOf("/") > 0)
			{
				String webFolderPath = "";
				webFolderPath = fileName.substring(0, fileName.lastIndexOf("/") + 1);
				File file = new File(webFolderPath);
				// new File drops the trailing slash, so pages.xml is looked up in the parent of
				// the document's folder. Example: for "/a/b/c/doc.pdf" that is "/a/b/pages.xml",
				// and HTML paths are resolved against "/a/b".
				File templateXMLFile = new File(file.getParentFile(), "pages.xml");

				br = new BufferedReader(new FileReader(templateXMLFile));

				int eventType = -1;
				pageDimensions = new ArrayList<Point>();

				xpp.setInput(br);
				eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						if (xpp.getName().equalsIgnoreCase("html"))
						{
							// The text is read from the event that follows the tag, which holds
							// the tag's content when the tag contains text.
							int evType = xpp.next();
							if (evType != XmlPullParser.END_DOCUMENT)
							{
								String htmlFile = xpp.getText();
								path.add(file.getParent() + "/" + htmlFile);
							}
						}
						else if (xpp.getName().equalsIgnoreCase("width"))
						{
							int evType = xpp.next();
							if (evType != XmlPullParser.END_DOCUMENT)
							{
								String valueOfTag = xpp.getText();
								// The width and height are not reset between slides, so a slide
								// without its own size reuses the last values parsed.
								lngWidth = Integer.parseInt(valueOfTag);
							}
						}
						else if (xpp.getName().equalsIgnoreCase("height"))
						{
							int evType = xpp.next();
							if (evType != XmlPullParser.END_DOCUMENT)
							{
								String valueOfTag = xpp.getText();
								lngHeight = Integer.parseInt(valueOfTag);
							}
						}
					}
					else if (eventType == XmlPullParser.END_TAG)
					{
						// one entry per slide, null while its size is unknown
						if (xpp.getName().equalsIgnoreCase("slide"))
						{
							Point dimension = (lngWidth != null && lngHeight != null) ? new Point(lngWidth, lngHeight) : null;
							pageDimensions.add(dimension);
						}
					}

					eventType = xpp.next();
				}
			}
		}
		catch (Exception e)
		{
			// Any parse or number error ends the scan. The paths and dimensions collected up to
			// that point are kept and returned.
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	public String getFileContents(final File file) throws IOException
	{
		final InputStream inputStream = new FileInputStream(file);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		final StringBuilder stringBuilder = new StringBuilder();

		boolean done = false;

		while (!done)
		{
			final String line = reader.readLine();
			// readLine strips line endings and they are not added back, so the lines are joined
			// with no separator.
			done = (line == null);

			if (line != null)
			{
				stringBuilder.append(line);
			}
		}

		reader.close();
		inputStream.close();

		return stringBuilder.toString();
	}

	public InteractiveData[] processHTML(String filePath)
	{
		// Only replaced after the whole parse succeeds. Any exception, such as parseInt on a
		// missing numeric attribute or contains on a missing poster, leaves the entire file's
		// result as this empty array.
		InteractiveData[] interactiveData = new InteractiveData[] {};
		BufferedReader bufferedReader = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			File file = new File(filePath);
			FileReader fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);

			int eventType = -1;
			ArrayList<InteractiveData> interactiveEntry = new ArrayList<InteractiveData>();

			xpp.setInput(bufferedReader);
			eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				InteractiveData kelvynInteractiveData;
				// A new Bundle is created on every parser event, so each entry gets its own
				// Bundle.
				Bundle Kelvyn_InteractiveData = new Bundle();

				if (eventType == XmlPullParser.START_DOCUMENT)
				{
					System.out.println("Arlo:XMLStart HTML Document filePath->" + filePath);
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					if (xpp.getName().equalsIgnoreCase("a"))
					{
						String kelvyn_url = "";
						int kelvyn_left = 0;
						int kelvyn_top = 0;
						int kelvyn_right = 0;
						int kelvyn_bottom = 0;
						int kelvyn_width = 0;
						int kelvyn_height = 0;
						String kelvyn_tag = "";
						String kelvyn_image = "";
						File xmlPathFile = new File(filePath);
						kelvyn_url = xpp.getAttributeValue(null, "href");

						// {base} becomes the parent of the HTML file's folder. Example: for
						// "/x/book/pages/3.html", "{base}/media/a.png" becomes
						// "/x/book/media/a.png".
						kelvyn_url = (kelvyn_url.toLowerCase().contains("{base}")) ? kelvyn_url.replace("{base}", xmlPathFile.getParentFile().getParent()) : kelvyn_url;
						Kelvyn_InteractiveData.putString("interUrl", kelvyn_url);

						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));
						kelvyn_tag = xpp.getAttributeValue(null, "target");

						kelvynInteractiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, "a", kelvyn_tag, Kelvyn_InteractiveData);
						// Scans ahead inside the link for its first img, which supplies the size;
						// if there is none, the right and bottom edges stay 0.
						int evType = xpp.next();

						while (evType != XmlPullParser.END_DOCUMENT)
						{
							if (evType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("a")) break;
							else if (evType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("img"))
							{
								kelvyn_width = Integer.parseInt(xpp.getAttributeValue(null, "width"));
								kelvyn_height = Integer.parseInt(xpp.getAttributeValue(null, "height"));

								// Right and bottom are the left and top edges plus the image size.
								// Example: left 10 with width 50 gives 60.
								kelvynInteractiveData.setInterX2(kelvynInteractiveData.getInterX1() + kelvyn_width);
								kelvynInteractiveData.setInterY2(kelvynInteractiveData.getInterY1() + kelvyn_height);

								File htmlToImageFilePath = new File(filePath);
								kelvyn_image = xpp.getAttributeValue(null, "src");
								// An image named btn_transparent.png gets no button source; any
								// other image is resolved against {base}.
								if (!kelvyn_image.contains("btn_transparent.png")) kelvynInteractiveData.setButtonSource(kelvyn_image.replace("{base}", htmlToImageFilePath.getParentFile().getParent()));
								break;
							}
							evType = xpp.next();
						}
						interactiveEntry.add(kelvynInteractiveData);
					}
					else if (xpp.getName().equalsIgnoreCase("text"))
					{
						String kelvyn_url = "";
						int kelvyn_left = 0;
						int kelvyn_top = 0;
						int kelvyn_right = 0;
						int kelvyn_bottom = 0;
						String kelvyn_image = "";

						String interactionId = "";
						String interactionTitle = "";
						String interactionSubtitle = "";
						String interactionDescription = "";
						String interactionImg = "";
						String interactionSourceUrl = "";
						String interactionArticleUrl = "";
						String interactionArticleTitle = "";

						interactionId = xpp.getAttributeValue(null, "id");

						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						// Right and bottom are computed from the box's width and height. Example:
						// left 100 with width 200 gives 300.
						kelvyn_right = Integer.parseInt(xpp.getAttributeValue(null, "width")) + kelvyn_left;

						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));
						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));
						kelvyn_bottom = Integer.parseInt(xpp.getAttributeValue(null, "height")) + kelvyn_top;

						Kelvyn_InteractiveData.putString("interAutoPlay", xpp.getAttributeValue(null, "autoplay"));

						kelvynInteractiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, "text", "normal", Kelvyn_InteractiveData);
						kelvynInteractiveData.setInteractionId(interactionId);

						File xmlPathFile = new File(filePath);

						kelvyn_image = xpp.getAttributeValue(null, "poster");
						if (!kelvyn_image.contains("btn_transparent.png")) kelvynInteractiveData.setButtonSource(kelvyn_image.replace("{base}", xmlPathFile.getParentFile().getParent()));

						int evType = xpp.next();
						while (evType != XmlPullParser.END_DOCUMENT)
						{
							if (evType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("text")) break;
							else if (evType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("source"))
							{
								File xmlPath = new File(filePath);
								kelvyn_url = xpp.getAttributeValue(null, "src");
								interactionArticleTitle = xpp.getAttributeValue(null, "title");
								try
								{
									// The article data comes from a sibling JSON file with
									// "_focus.json" in place of ".html". Example: 3.html reads
									// 3_focus.json.
									File tmpFileJson = new File(filePath.replace(".html", "_focus.json"));
									String jsonRawData = getFileContents(tmpFileJson);

									JSONArray ja = new JSONArray(jsonRawData);
									JSONObject jo_article = ja.getJSONObject(0).getJSONObject("article");
									// Each article's parent_id is compared with this text
									// element's id attribute.
									for (int i = 0; i < ja.length(); i++)
									{
										jo_article = ja.getJSONObject(i).getJSONObject("article");
										if (jo_article.getString("parent_id").equals(interactionId)) break;
									}
									// without a matching id the last article is used
									interactionTitle = jo_article.getString("sub_title");
									interactionDescription = jo_article.getString("description");
									interactionImg = jo_article.getString("images");

									interactionTitle = (interactionTitle != null) ? Html.fromHtml(interactionTitle).toString() : "";
									if (interactionDescription == null) interactionDescription = "";

									// Takes the first file name from the images text. Example:
									// ["a.jpg","b.jpg"] has its brackets removed, is split at the
									// comma, and has its quotes removed, giving a.jpg. Exactly
									// "[]" yields an empty string.
									if (!interactionImg.equals("[]"))
									{
										interactionImg = interactionImg.replace("[", "");
										interactionImg = interactionImg.replace("]", "");
										if (interactionImg.contains(",")) interactionImg = interactionImg.split(",")[0];

										interactionImg = interactionImg.replace("\"", "");
									}
									else
									{
										interactionImg = "";
									}
								}
								catch (IOException e)
								{
									interactionTitle = "";
									interactionDescription = "";
									interactionImg = "";
									e.printStackTrace();
								}
								catch (JSONException e)
								{
									interactionTitle = "";
									interactionDescription = "";
									interactionImg = "";
									e.printStackTrace();
								}

								interactionArticleUrl = xpp.getAttributeValue(null, "url");
								System.out.println(interactionArticleUrl);

								xpp.getAttributeValue(null, "image");
								interactionSourceUrl = xpp.getAttributeValue(null, "src");
								interactionSubtitle = xpp.getAttributeValue(null, "caption");

								kelvyn_url = kelvyn_url.replace("{base}", xmlPath.getParentFile().getParent());

								// A non-empty image name is placed in the media folder under
								// {base}. Example: a.jpg becomes "/x/book/media/a.jpg".
								interactionImg = (!interactionImg.isEmpty()) ? xmlPath.getParentFile().getParent() + "/media/" + interactionImg : "";

								// When the source's src is empty, article_text takes the article
								// description instead.
								if (interactionSourceUrl.isEmpty()) interactionSourceUrl = (interactionDescription.isEmpty()) ? "" : interactionDescription;

								Kelvyn_InteractiveData.putString("interUrl", kelvyn_url);
								Kelvyn_InteractiveData.putString("article_title", interactionArticleTitle);
								Kelvyn_InteractiveData.putString("article_sub", interactionTitle);
								Kelvyn_InteractiveData.putString("article_shareurl", interactionArticleUrl);
								Kelvyn_InteractiveData.putString("article_text", interactionSourceUrl);
								Kelvyn_InteractiveData.putString("article_caption", interactionSubtitle);

								Kelvyn_InteractiveData.putString("article_image", interactionImg);
								// The Bundle passed to the constructor is set again here, now
								// carrying the article fields; the scan stops at the first source.
								kelvynInteractiveData.setInteractiveData(Kelvyn_InteractiveData);
								break;
							}
							evType = xpp.next();
						}
						interactiveEntry.add(kelvynInteractiveData);
					}
					else if (xpp.getName().equalsIgnoreCase("wi"))
					{
						int kelvyn_left = 0;
						int kelvyn_top = 0;
						int kelvyn_right = 0;
						int kelvyn_bottom = 0;
						String kelvyn_image = "";

						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_right = Integer.parseInt(xpp.getAttributeValue(null, "width")) + kelvyn_left;

						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));
						// Bottom is computed as top plus height, which matches the other box-type
						// elements.
						kelvyn_bottom = Integer.parseInt(xpp.getAttributeValue(null, "top")) + Integer.parseInt(xpp.getAttributeValue(null, "height"));

						Kelvyn_InteractiveData.putString("interAutoPlay", xpp.getAttributeValue(null, "autoplay"));

						InteractiveData kelvyn_interactiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, "wi", "normal", Kelvyn_InteractiveData);

						File xmlPathFile = new File(filePath);
						kelvyn_image = xpp.getAttributeValue(null, "poster");
						if (!kelvyn_image.contains("btn_transparent.png")) kelvyn_interactiveData.setButtonSource(kelvyn_image.replace("{base}", xmlPathFile.getParentFile().getParent()));

						int evType = xpp.next();
						while (evType != XmlPullParser.END_DOCUMENT)
						{
							if (evType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("wi")) break;
							else if (evType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("source"))
							{
								File xmlPath = new File(filePath);
								// Only the first source inside the element is used, with its
								// {base} resolved.
								Kelvyn_InteractiveData.putString("interUrl", xpp.getAttributeValue(null, "src").replace("{base}", xmlPath.getParentFile().getParent()));
								kelvyn_interactiveData.setInteractiveData(Kelvyn_InteractiveData);
								break;
							}
							evType = xpp.next();
						}
						interactiveEntry.add(kelvyn_interactiveData);
					}
					else if (xpp.getName().equalsIgnoreCase("video"))
					{
						int kelvyn_left = 0;
						int kelvyn_top = 0;
						int kelvyn_right = 0;
						int kelvyn_bottom = 0;
						String kelvyn_image = "";

						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_right = Integer.parseInt(xpp.getAttributeValue(null, "width")) + kelvyn_left;

						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));
						kelvyn_bottom = Integer.parseInt(xpp.getAttributeValue(null, "top")) + Integer.parseInt(xpp.getAttributeValue(null, "height"));

						Kelvyn_InteractiveData.putString("interAutoPlay", xpp.getAttributeValue(null, "autoplay"));

						InteractiveData kelvyn_interactiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, "video", "normal", Kelvyn_InteractiveData);

						File xmlPathFile = new File(filePath);
						kelvyn_image = xpp.getAttributeValue(null, "poster");
						if (!kelvyn_image.contains("btn_transparent.png")) kelvyn_interactiveData.setButtonSource(kelvyn_image.replace("{base}", xmlPathFile.getParentFile().getParent()));

						int evType = xpp.next();
						while (evType != XmlPullParser.END_DOCUMENT)
						{
							if (evType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("video")) break;
							else if (evType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("source"))
							{
								File xmlPath = new File(filePath);
								Kelvyn_InteractiveData.putString("interUrl", xpp.getAttributeValue(null, "src").replace("{base}", xmlPath.getParentFile().getParent()));
								kelvyn_interactiveData.setInteractiveData(Kelvyn_InteractiveData);
								break;
							}
							evType = xpp.next();
						}
						interactiveEntry.add(kelvyn_interactiveData);
					}
					else if (xpp.getName().equalsIgnoreCase("audio"))
					{
						int kelvyn_left = 0;
						int kelvyn_top = 0;
						int kelvyn_right = 0;
						int kelvyn_bottom = 0;

						Kelvyn_InteractiveData.putString("interAutoPlay", xpp.getAttributeValue(null, "autoplay"));
						Kelvyn_InteractiveData.putString("loop", xpp.getAttributeValue(null, "loop"));

						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));

						InteractiveData kelvyn_interactiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, "audio", "normal", Kelvyn_InteractiveData);

						int evType = xpp.next();
						// Unlike the other element types, audio does not stop at its source. It
						// keeps scanning to its closing tag, so an img after the source can still
						// set the size and the button image.
						while (evType != XmlPullParser.END_DOCUMENT)
						{
							if (evType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("audio")) break;
							else if (evType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("source"))
							{
								File xmlPath = new File(filePath);
								Kelvyn_InteractiveData.putString("interUrl", xpp.getAttributeValue(null, "src").replace("{base}", xmlPath.getParentFile().getParent()));
								kelvyn_interactiveData.setInteractiveData(Kelvyn_InteractiveData);
							}
							else if (evType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("img"))
							{
								kelvyn_right = Integer.parseInt(xpp.getAttributeValue(null, "width"));
								kelvyn_bottom = Integer.parseInt(xpp.getAttributeValue(null, "height"));

								kelvyn_interactiveData.setInterX2(kelvyn_interactiveData.getInterX1() + kelvyn_right);
								kelvyn_interactiveData.setInterY2(kelvyn_interactiveData.getInterY1() + kelvyn_bottom);

								File xmlPathFile = new File(filePath);
								String kelvyn_image = xpp.getAttributeValue(null, "src");
								if (!kelvyn_image.contains("btn_transparent.png")) kelvyn_interactiveData.setButtonSource(kelvyn_image.replace("{base}", xmlPathFile.getParentFile().getParent()));
							}
							evType = xpp.next();
						}
						interactiveEntry.add(kelvyn_interactiveData);
					}
					else if (xpp.getName().equalsIgnoreCase("email"))
					{
						int kelvyn_left = 0;
						int kelvyn_top = 0;
						int kelvyn_right = 0;
						int kelvyn_bottom = 0;

						// interUrl holds the "to" address here, and the subject is stored
						// alongside it.
						Kelvyn_InteractiveData.putString("interUrl", xpp.getAttributeValue(null, "to"));
						Kelvyn_InteractiveData.putString("interEmailSubject", xpp.getAttributeValue(null, "subject"));

						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));

						InteractiveData kelvyn_interactiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, "email", "normal", Kelvyn_InteractiveData);

						int evType = xpp.next();
						while (evType != XmlPullParser.END_DOCUMENT)
						{
							if (evType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("email")) break;
							else if (evType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("img"))
							{
								kelvyn_right = Integer.parseInt(xpp.getAttributeValue(null, "width"));
								kelvyn_bottom = Integer.parseInt(xpp.getAttributeValue(null, "height"));

								kelvyn_interactiveData.setInterX2(kelvyn_interactiveData.getInterX1() + kelvyn_right);
								kelvyn_interactiveData.setInterY2(kelvyn_interactiveData.getInterY1() + kelvyn_bottom);

								File xmlPathFile = new File(filePath);
								String kelvyn_image = xpp.getAttributeValue(null, "src");
								if (!kelvyn_image.contains("btn_transparent.png")) kelvyn_interactiveData.setButtonSource(kelvyn_image.replace("{base}", xmlPathFile.getParentFile().getParent()));
								break;
							}
							evType = xpp.next();
						}
						interactiveEntry.add(kelvyn_interactiveData);
					}
					else if (xpp.getName().equalsIgnoreCase("gallery"))
					{
						// galleries produce no entry
					}
					else if (xpp.getName().equalsIgnoreCase("webgallery") || xpp.getName().equalsIgnoreCase("webform"))
					{
						int kelvyn_left = 0;
						int kelvyn_top = 0;
						int kelvyn_right = 0;
						int kelvyn_bottom = 0;
						String kelvyn_image = "";

						// The type is the tag name exactly as it is written in the file, so its
						// letter case can vary even though matching ignores case.
						String title = xpp.getName();

						String kelvyn_url = xpp.getAttributeValue(null, "src");
						Kelvyn_InteractiveData.putString("interUrl", kelvyn_url);

						kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));
						// Unlike the other box types, these elements end at their start tag, with
						// no scan for child elements.
						kelvyn_right = Integer.parseInt(xpp.getAttributeValue(null, "left")) + Integer.parseInt(xpp.getAttributeValue(null, "width"));
						kelvyn_bottom = Integer.parseInt(xpp.getAttributeValue(null, "top")) + Integer.parseInt(xpp.getAttributeValue(null, "height"));

						InteractiveData kelvyn_interactiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, title, "normal", Kelvyn_InteractiveData);

						File xmlPathFile = new File(filePath);
						kelvyn_image = xpp.getAttributeValue(null, "poster");
						if (!kelvyn_image.contains("btn_transparent.png")) kelvyn_interactiveData.setButtonSource(kelvyn_image.replace("{base}", xmlPathFile.getParentFile().getParent()));

						interactiveEntry.add(kelvyn_interactiveData);
					}
					else if (xpp.getName().equalsIgnoreCase("iframe"))
					{
						String kelvyn_url = xpp.getAttributeValue(null, "src");
						Kelvyn_InteractiveData.putString("interUrl", kelvyn_url);

						int kelvyn_left = Integer.parseInt(xpp.getAttributeValue(null, "left"));
						int kelvyn_top = Integer.parseInt(xpp.getAttributeValue(null, "top"));
						int kelvyn_right = Integer.parseInt(xpp.getAttributeValue(null, "left")) + Integer.parseInt(xpp.getAttributeValue(null, "width"));
						int kelvyn_bottom = Integer.parseInt(xpp.getAttributeValue(null, "top")) + Integer.parseInt(xpp.getAttributeValue(null, "height"));
						// Every iframe gets this fixed type string, whatever its src is.
						String title = "youtube";

						InteractiveData kelvyn_interactiveData = new InteractiveData(kelvyn_left, kelvyn_top, kelvyn_right, kelvyn_bottom, title, "normal", Kelvyn_InteractiveData);

						File xmlPathFile = new File(filePath);
						String kelvyn_image = xpp.getAttributeValue(null, "poster");
						if (!kelvyn_image.contains("btn_transparent.png")) kelvyn_interactiveData.setButtonSource(kelvyn_image.replace("{base}", xmlPathFile.getParentFile().getParent()));

						interactiveEntry.add(kelvyn_interactiveData);
					}
				}
				eventType = xpp.next();
			}
			// The entries are copied into an array in document order.
			interactiveData = new InteractiveData[interactiveEntry.size()];
			for (int i = 0; i < interactiveEntry.size(); i++)
			{
				interactiveData[i] = interactiveEntry.get(i);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return interactiveData;
	}
}
