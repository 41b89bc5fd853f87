/*
 * Tells whether a string holds any non-whitespace character; null counts as empty.
 */
package com.bravonex.pipcamera.utils;

public class UtilFunctions {
    public static boolean stringIsNotEmpty(String string) {
        return string != null && !string.trim().isEmpty();
    }
}
