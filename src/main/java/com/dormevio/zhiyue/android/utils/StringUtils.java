package com.dormevio.zhiyue.android.utils;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Null counts as blank, and so does text made only of whitespace.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /**
     * Null-safe: two nulls are equal, and a null never equals a non-null.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A price with two decimals, e.g. 10 as "10.00". */
    public static String formatPrice(float price) {
        // Locale.US keeps the decimal point a dot on devices whose locale uses a comma.
        return String.format(Locale.US, "%.2f", price);
    }

    /** Splits on the separator, leaving out empty parts; null for a blank text. */
    public static String[] split(String text, String separator) {
        if (isBlank(text)) {
            return null;
        }
        java.util.List<String> parts = new java.util.ArrayList<String>();
        // Pattern.quote makes the separator literal, so "." or "|" split as plain characters.
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }
}
