/*
 * Null and emptiness checks for strings, where isNullOrEmpty is the negation of isNotEmpty, so
 * null and a zero-length string both count as empty.
 */
package com.callalin.core.util;

/**
 * 문자열 검사 유틸
 */
public class NXStringUtil {

    public static boolean isNotNull(String text) {
        return text != null;
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isNullOrEmpty(String text) {
        return !isNotEmpty(text);
    }
}
