package com.artifex.mupdfdemo.custom.view;

/**
 * Callback for when scrolling reaches the end
 */
public interface onMuPDFScroll {
    /**
     * Receives the page on which scrolling reached the end.
     */
    void onReachedToEnd(int page);
}
