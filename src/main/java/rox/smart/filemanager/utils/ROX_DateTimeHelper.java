/*
 * Turns a Date into text through a SimpleDateFormat built on each call with the device's default
 * locale, so month names and the AM/PM marker follow the user's language.
 */
package rox.smart.filemanager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public class ROX_DateTimeHelper {

    /**
     * For example "05 Mar 2024, 04:30 PM".
     */
    public static final String pattern_7 = "dd MMM yyyy, hh:mm a";

    public static String getDate(String pattern, Date date) {
        // A fresh formatter per call means no instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
