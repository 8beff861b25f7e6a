package com.cyvalor.starepaper.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text of the store's date label. This edition shows the plain display date, dd-MM-yyyy, the same
 * form the store writes into that label when the date is changed.
 */
public final class LunarCalenderTranslate {

    private LunarCalenderTranslate() {

    }

    /**
     * For example, 5 March 2021 gives "05-03-2021". Digits stay ASCII whatever the device locale.
     */
    public static String getChineseTypeCalender(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return AppUtils.INSTANCE.convertDateForDisplay(sdf.format(date));
    }
}
