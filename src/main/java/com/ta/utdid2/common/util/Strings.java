/*
 * Null-safe emptiness test: true for null or for a zero-length string.
 */
package com.ta.utdid2.common.util;

public class Strings {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
