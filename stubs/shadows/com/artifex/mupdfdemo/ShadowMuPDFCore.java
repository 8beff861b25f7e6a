// Stands in for the MuPDF native renderer (libmupdf), which can't be had on this JVM: a Robolectric
// shadow of MuPDFCore whose native methods hand on to PDFBox. It opens the document (file or
// buffer), counts and measures pages, draws a page (or a patch of it) scaled to the requested size
// into the Bitmap, extracts the page text with character boxes, searches it, and reads link
// annotations and the outline. Everything else (form fields, annotations, alerts, saving, cookies)
// answers "none". It also replaces MuPDFCore's static initializer, which loads libmupdf.
// Registered in src/test/resources/robolectric.properties (shadows=com.artifex.mupdfdemo.ShadowMuPDFCore).
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.Gson;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MuPDFCore.class)
public class ShadowMuPDFCore {
    /** Handles and cookies only need to be non-zero and distinct. */
    private static final AtomicLong HANDLES = new AtomicLong(1);

    @RealObject
    private MuPDFCore realCore;

    private PDDocument document;
    private PDFRenderer renderer;
    private int currentPage;

    @Implementation
    protected static void __staticInitializer__() {
        // libmupdf is not loaded; the Gson the initializer also creates is kept.
        MuPDFCore.gson = new Gson();
    }

    @Implementation
    protected long openFile(String filename) {
        try {
            return open(PDDocument.load(new File(filename)));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Implementation
    protected long openBuffer(String magic) {
        // The bytes are in MuPDFCore's buffer field, set just before this call.
        byte[] buffer = ReflectionHelpers.getField(realCore, "buffer");
        if (buffer == null) return 0;
        try {
            return open(PDDocument.load(buffer));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private long open(PDDocument opened) {
        document = opened;
        renderer = new PDFRenderer(opened);
        currentPage = 0;
        return HANDLES.getAndIncrement();
    }

    @Implementation
    protected String fileFormatInternal() {
        // Always "PDF" in this stub, because PDFBox opens only PDF files; MuPDF reports the format
        // of the document actually opened, which may also be XPS, CBZ or EPUB.
        return "PDF";
    }

    @Implementation
    protected boolean isUnencryptedPDFInternal() {
        return !document.isEncrypted();
    }

    @Implementation
    protected int countPagesInternal() {
        return document.getNumberOfPages();
    }

    /**
     * MuPDFCore clamps with its cached page count, which is still -1 until countPages has run;
     * the page is clamped here again against the document itself.
     */
    @Implementation
    protected void gotoPageInternal(int localActionPageNum) {
        currentPage = Math.max(0, Math.min(localActionPageNum, document.getNumberOfPages() - 1));
    }

    /** Page sizes are the crop box in points, turned when the page is shown rotated. */
    @Implementation
    protected float getPageWidth() {
        PDPage page = document.getPage(currentPage);
        return isTurned(page) ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }

    @Implementation
    protected float getPageHeight() {
        PDPage page = document.getPage(currentPage);
        return isTurned(page) ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }

    private static boolean isTurned(PDPage page) {
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        return rotation == 90 || rotation == 270;
    }

    @Implementation
    protected void drawPage(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookiePtr) {
        // The cookie is ignored here, so an abortCookie call cannot stop a draw in progress; MuPDF
        // checks the cookie while drawing and stops once it is aborted.
        render(bitmap, currentPage, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    @Implementation
    protected void updatePageInternal(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookiePtr) {
        render(bitmap, page, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    /**
     * Draws the page scaled to pageW x pageH, of which the patch starting at (patchX, patchY) lands
     * at the bitmap's top left, on white.
     */
    private void render(Bitmap bitmap, int pageIndex, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        int width = Math.min(patchW, bitmap.getWidth());
        int height = Math.min(patchH, bitmap.getHeight());
        if (width <= 0 || height <= 0) return;
        PDPage page = document.getPage(pageIndex);
        float shownWidth = isTurned(page) ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
        float shownHeight = isTurned(page) ? page.getCropBox().getWidth() : page.getCropBox().getHeight();

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setBackground(java.awt.Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.translate(-patchX, -patchY);
            renderer.renderPageToGraphics(pageIndex, graphics, pageW / shownWidth, pageH / shownHeight);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * The current page's text as one block; each text line is one span of characters, with a
     * space character between words. Boxes are in points from the page's top left.
     */
    @Implementation
    protected TextChar[][][][] text() {
        List<TextChar[]> lines = readLines(currentPage);
        TextChar[][][] block = new TextChar[lines.size()][][];
        for (int i = 0; i < lines.size(); i++) {
            block[i] = new TextChar[][]{lines.get(i)};
        }
        return new TextChar[][][][]{block};
    }

    private List<TextChar[]> readLines(int pageIndex) {
        final List<TextChar[]> lines = new ArrayList<>();
        final List<TextChar> line = new ArrayList<>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> textPositions) {
                    for (TextPosition position : textPositions) {
                        String unicode = position.getUnicode();
                        if (unicode == null || unicode.isEmpty()) continue;
                        // A ligature ("fi") shares its glyph's width among its characters.
                        float step = position.getWidthDirAdj() / unicode.length();
                        float x = position.getXDirAdj();
                        float bottom = position.getYDirAdj();
                        float top = bottom - position.getHeightDir();
                        for (int i = 0; i < unicode.length(); i++) {
                            line.add(new TextChar(x + i * step, top, x + (i + 1) * step, bottom, unicode.charAt(i)));
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    if (line.isEmpty()) return;
                    TextChar last = line.get(line.size() - 1);
                    line.add(new TextChar(last.right, last.top, last.right, last.bottom, ' '));
                }

                @Override
                protected void writeLineSeparator() {
                    if (line.isEmpty()) return;
                    lines.add(line.toArray(new TextChar[0]));
                    line.clear();
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.getText(document);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!line.isEmpty()) lines.add(line.toArray(new TextChar[0]));
        return lines;
    }

    /**
     * Case-insensitive search of the current page's text: one box per hit, covering its
     * characters. A hit may not run across lines.
     */
    @Implementation
    protected RectF[] searchPage(String text) {
        if (text == null || text.isEmpty()) return new RectF[0];
        StringBuilder pageText = new StringBuilder();
        List<TextChar> chars = new ArrayList<>();
        for (TextChar[] line : readLines(currentPage)) {
            for (TextChar tc : line) {
                pageText.append(Character.toLowerCase(tc.c));
                chars.add(tc);
            }
            pageText.append('\n');
            chars.add(null);
        }
        StringBuilder needle = new StringBuilder();
        for (char c : text.toCharArray()) needle.append(Character.toLowerCase(c));

        List<RectF> hits = new ArrayList<>();
        String haystack = pageText.toString();
        int index = haystack.indexOf(needle.toString());
        while (index >= 0) {
            RectF hit = new RectF();
            for (int i = index; i < index + needle.length(); i++) {
                if (chars.get(i) != null) hit.union(chars.get(i));
            }
            hits.add(hit);
            index = haystack.indexOf(needle.toString(), index + needle.length());
        }
        return hits.toArray(new RectF[0]);
    }

    /**
     * Link annotations of the page, their boxes in points from the page's top left: a URI action
     * gives an outside link, a destination (direct, named or through a GoTo action) a page.
     */
    @Implementation
    protected LinkInfo[] getPageLinksInternal(int pageIndex) {
        List<LinkInfo> links = new ArrayList<>();
        try {
            PDPage page = document.getPage(pageIndex);
            PDRectangle crop = page.getCropBox();
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle rect = link.getRectangle();
                if (rect == null) continue;
                float left = rect.getLowerLeftX() - crop.getLowerLeftX();
                float right = rect.getUpperRightX() - crop.getLowerLeftX();
                float top = crop.getUpperRightY() - rect.getUpperRightY();
                float bottom = crop.getUpperRightY() - rect.getLowerLeftY();

                PDAction action = link.getAction();
                if (action instanceof PDActionURI) {
                    links.add(new LinkInfo(left, top, right, bottom, -1, ((PDActionURI) action).getURI()));
                    continue;
                }
                PDDestination destination = link.getDestination();
                if (destination == null && action instanceof PDActionGoTo) destination = ((PDActionGoTo) action).getDestination();
                int target = destinationPage(destination);
                if (target >= 0) links.add(new LinkInfo(left, top, right, bottom, target, null));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return links.toArray(new LinkInfo[0]);
    }

    private int destinationPage(PDDestination destination) throws IOException {
        if (destination instanceof PDNamedDestination) {
            destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (!(destination instanceof PDPageDestination)) return -1;
        PDPageDestination pageDestination = (PDPageDestination) destination;
        int pageNumber = pageDestination.retrievePageNumber();
        if (pageNumber < 0 && pageDestination.getPage() != null) pageNumber = document.getPages().indexOf(pageDestination.getPage());
        return pageNumber;
    }

    @Implementation
    protected boolean hasOutlineInternal() {
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        return outline != null && outline.hasChildren();
    }

    /** The outline flattened in reading order, each entry with its depth. */
    @Implementation
    protected OutlineItem[] getOutlineInternal() {
        List<OutlineItem> items = new ArrayList<>();
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) addOutline(outline, 0, items);
        return items.toArray(new OutlineItem[0]);
    }

    private void addOutline(PDOutlineNode node, int level, List<OutlineItem> items) {
        for (PDOutlineItem item : node.children()) {
            int page = -1;
            try {
                PDPage target = item.findDestinationPage(document);
                if (target != null) page = document.getPages().indexOf(target);
            } catch (IOException e) {
                e.printStackTrace();
            }
            items.add(new OutlineItem(level, item.getTitle(), page));
            addOutline(item, level + 1, items);
        }
    }

    @Implementation
    protected void destroying() {
        if (document == null) return;
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        document = null;
        renderer = null;
    }

    // What follows has no PDFBox counterpart here and answers "none".

    @Implementation
    protected byte[] textAsHtml() {
        // Null in this stub; MuPDF returns the current page's text laid out as HTML bytes.
        return null;
    }

    @Implementation
    protected void addMarkupAnnotationInternal(PointF[] quadPoints, int type) {
    }

    @Implementation
    protected void addInkAnnotationInternal(PointF[][] arcs) {
    }

    @Implementation
    protected void addLinkAnnotationInternal(PointF[] points, String uri) {
    }

    @Implementation
    protected void deleteAnnotationInternal(int annot_index) {
    }

    @Implementation
    protected int passClickEventInternal(int page, float x, float y) {
        // Always 0 here, so a tap never reaches a form field; MuPDF passes the click to the field
        // under it and reports whether the page changed.
        return 0;
    }

    @Implementation
    protected void setFocusedWidgetChoiceSelectedInternal(String[] selected) {
    }

    @Implementation
    protected String[] getFocusedWidgetChoiceSelected() {
        return new String[0];
    }

    @Implementation
    protected String[] getFocusedWidgetChoiceOptions() {
        return new String[0];
    }

    @Implementation
    protected int setFocusedWidgetTextInternal(String text) {
        return 0;
    }

    @Implementation
    protected String getFocusedWidgetTextInternal() {
        return null;
    }

    /** WidgetType.NONE: no form field has focus. */
    @Implementation
    protected int getFocusedWidgetTypeInternal() {
        return 0;
    }

    @Implementation
    protected int getFocusedWidgetSignatureState() {
        return 0;
    }

    @Implementation
    protected String checkFocusedSignatureInternal() {
        return null;
    }

    @Implementation
    protected boolean signFocusedSignatureInternal(String keyFile, String password) {
        return false;
    }

    @Implementation
    protected RectF[] getWidgetAreasInternal(int page) {
        return new RectF[0];
    }

    @Implementation
    protected Annotation[] getAnnotationsInternal(int page) {
        // Always empty in this stub, even when the page has annotations; MuPDF lists them.
        return new Annotation[0];
    }

    @Implementation
    protected boolean needsPasswordInternal() {
        // Always false here, so callers never ask for a password. A PDF that needs one fails to
        // load in PDFBox, and openFile then returns 0. MuPDF instead answers true and waits for
        // authenticatePasswordInternal.
        return false;
    }

    @Implementation
    protected boolean authenticatePasswordInternal(String password) {
        return false;
    }

    @Implementation
    protected MuPDFAlertInternal waitForAlertInternal() {
        return null;
    }

    @Implementation
    protected void replyToAlertInternal(MuPDFAlertInternal alert) {
    }

    @Implementation
    protected void startAlertsInternal() {
    }

    @Implementation
    protected void stopAlertsInternal() {
    }

    @Implementation
    protected boolean hasChangesInternal() {
        return false;
    }

    @Implementation
    protected void saveInternal() {
    }

    @Implementation
    protected boolean javascriptSupported() {
        return false;
    }

    @Implementation
    protected long createCookie() {
        // Only a fresh number here, with nothing allocated behind it, and destroyCookie frees
        // nothing; MuPDF allocates a native cookie that tracks and can abort a draw.
        return HANDLES.getAndIncrement();
    }

    @Implementation
    protected void abortCookie(long cookiePtr) {
    }

    @Implementation
    protected void destroyCookie(long cookiePtr) {
    }
}
