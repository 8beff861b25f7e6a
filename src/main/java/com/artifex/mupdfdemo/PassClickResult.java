package com.artifex.mupdfdemo;

/**
 * What a tap passed to the document did: changed is true when the page content changed.
 */
public class PassClickResult {
    public final boolean changed;

    public PassClickResult(boolean changed) {
        this.changed = changed;
    }
}
