/*
 * Plain public-field holder grouping a title, an icon and an intent to launch.
 */
package com.cyvalor.starepaper.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable     icon;
    public Intent       appIntent;
}
