package com.artifex.mupdfdemo;

/**
 * A tap that focused a text field; text is the field's current value.
 */
public class PassClickResultText extends PassClickResult {
    public final String text;

    public PassClickResultText(boolean changed, String text) {
        super(changed);
        this.text = text;
    }
}
