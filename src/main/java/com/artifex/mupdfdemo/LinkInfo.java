package com.artifex.mupdfdemo;

import android.graphics.RectF;

/**
 * A link area on a page, in page coordinates. A link inside the document names the 0-based page
 * it leads to and has no uri; a link out of it has a uri and pageNumber -1.
 */
public class LinkInfo extends RectF {
    public final int pageNumber;
    public final String uri;

    public LinkInfo(float left, float top, float right, float bottom, int pageNumber, String uri) {
        super(left, top, right, bottom);
        this.pageNumber = pageNumber;
        this.uri = uri;
    }
}
