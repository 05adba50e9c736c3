package com.calterel.android.calterel.utils;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * String helpers for labels, numbers read from the feeds and the accent-tolerant search patterns.
 */
public class StringUtils {

    /**
     * Each plain vowel and its accented forms, as the GLOB character class that matches any of
     * them.
     */
    private static final String[][] ACCENT_OPTIONS = {
            {"aàáâäã", "[aàáâäã]"},
            {"eèéêë", "[eèéêë]"},
            {"iìíîï", "[iìíîï]"},
            {"oòóôöõ", "[oòóôöõ]"},
            {"uùúûü", "[uùúûü]"},
    };

    /**
     * Replaces every vowel of a lower-case search term with a GLOB class of its accented forms, so
     * that "citta" also matches "città".
     */
    public static String addAccentOptionsToString(String text) {
        // Characters found in no option, upper-case vowels included, are copied unchanged.
        // Accented input maps to the same class, so "citta" and "città" both give
        // "c[iìíîï]tt[aàáâäã]".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String replacement = null;
            for (String[] option : ACCENT_OPTIONS) {
                if (option[0].indexOf(c) >= 0) {
                    replacement = option[1];
                    break;
                }
            }
            if (replacement != null) {
                result.append(replacement);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Upper-cases the first character and leaves the rest as it is; null and empty strings come
     * back unchanged.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // toUpperCase uses the default locale, so the result can differ between device languages.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode puts two line breaks between block-level elements.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Parses a whole number, giving 0 for null, empty or non-numeric text.
     */
    public static int parseIntSafely(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // The trim lets " 42 " parse as 42. Values outside the int range also throw
            // NumberFormatException and so give 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
