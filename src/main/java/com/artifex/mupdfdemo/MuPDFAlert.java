package com.artifex.mupdfdemo;

/**
 * An alert raised by a document's script: a title and message to show, and the button the user
 * pressed, set before the alert is handed back through MuPDFCore.replyToAlert.
 */
public class MuPDFAlert {
    public final String title;
    public final String message;
    public int buttonPressed;

    public MuPDFAlert(String title, String message, int buttonPressed) {
        this.title = title;
        this.message = message;
        this.buttonPressed = buttonPressed;
    }
}
