/*
 * Converts alerts to and from MuPDFAlert by copying the same three fields, so an alert can go out
 * through one constructor and come back through toAlert.
 */
package com.artifex.mupdfdemo;

/**
 * The native side's form of a MuPDFAlert: what waitForAlertInternal returns and
 * replyToAlertInternal takes.
 */
public class MuPDFAlertInternal {
    public final String title;
    public final String message;
    public int buttonPressed;

    public MuPDFAlertInternal(String title, String message, int buttonPressed) {
        this.title = title;
        this.message = message;
        this.buttonPressed = buttonPressed;
    }

    public MuPDFAlertInternal(MuPDFAlert alert) {
        this.title = alert.title;
        this.message = alert.message;
        this.buttonPressed = alert.buttonPressed;
    }

    /**
     * Each call builds a new MuPDFAlert, so setting buttonPressed on it later does not change this
     * object.
     */
    public MuPDFAlert toAlert() {
        return new MuPDFAlert(title, message, buttonPressed);
    }
}
