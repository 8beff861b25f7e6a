package com.artifex.mupdfdemo;

/**
 * One entry of the document outline (table of contents), flattened: level is its depth (0 for
 * top-level entries) and page the 0-based page it points to, or -1 when it points nowhere.
 */
public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
