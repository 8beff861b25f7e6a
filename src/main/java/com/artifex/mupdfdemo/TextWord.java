package com.artifex.mupdfdemo;

import android.graphics.RectF;

/**
 * A word built from TextChars: w holds its text and the rectangle grows to cover every character
 * added.
 */
public class TextWord extends RectF {
    public String w;

    public TextWord() {
        super();
        w = "";
    }

    public void Add(TextChar tc) {
        // An empty rectangle takes the first character's box; later ones widen it.
        union(tc);
        w = w + tc.c;
    }
}
