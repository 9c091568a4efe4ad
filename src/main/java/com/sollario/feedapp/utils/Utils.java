/*
 * Checks that every given string is non-null and non-empty; no arguments yields true.
 */
package com.sollario.feedapp.utils;

public class Utils {
    public static boolean isStringValid(String... str) {
        for (String s : str) {
            if (s == null || s.equals("")) {
                return false;
            }
        }
        return true;
    }
}
