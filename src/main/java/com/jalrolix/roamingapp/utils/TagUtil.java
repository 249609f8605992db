/*
 * Builds a log tag from a fixed prefix plus the class's simple name.
 */
package com.jalrolix.roamingapp.utils;

public class TagUtil {
    public static String tag(Class<?> clazz) {
        return "VTel." + clazz.getSimpleName();
    }
}
