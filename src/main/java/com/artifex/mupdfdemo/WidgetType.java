package com.artifex.mupdfdemo;

/**
 * Kind of the form field that has focus. The native side returns the ordinal, so NONE (no field
 * focused) comes first and the order must not change.
 */
public enum WidgetType {
    NONE,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}
