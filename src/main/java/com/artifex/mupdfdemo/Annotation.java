package com.artifex.mupdfdemo;

import android.graphics.RectF;

/**
 * An annotation on a page: its box in page coordinates and its kind.
 */
public class Annotation extends RectF {
    /**
     * The native side numbers annotation kinds in the order of the PDF specification's subtype
     * table, and MuPDFCore passes ordinal() as that number, so the order here must not change.
     */
    public enum Type {
        TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, SQUIGGLY,
        STRIKEOUT, STAMP, CARET, INK, POPUP, FILEATTACHMENT, SOUND, MOVIE, WIDGET, SCREEN, PRINTERMARK,
        TRAPNET, WATERMARK, A3D, UNKNOWN
    }

    public final Type type;

    public Annotation(float x0, float y0, float x1, float y1, int type) {
        super(x0, y0, x1, y1);
        // A code outside the table is reported as UNKNOWN.
        this.type = (type >= 0 && type < Type.values().length) ? Type.values()[type] : Type.UNKNOWN;
    }
}
