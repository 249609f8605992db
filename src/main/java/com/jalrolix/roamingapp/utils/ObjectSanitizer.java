/*
 * Offers static pass-through helpers for strings, numbers, flags, URIs, parcelables and bundles;
 * apart from sanitizeString, every method returns its argument unchanged.
 */
package com.jalrolix.roamingapp.utils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public class ObjectSanitizer {

    /**
     * Adds two spaces after each newline, so "a\nb" becomes "a\n  b"; a null string throws
     * NullPointerException.
     */
    public static String sanitizeString(String string) {
        return string.replaceAll("\n", "\n  "); // Indent each continuation line
    }

    public static int sanitizeObjectNotRequiringEncryption(int arg)
    {
        return arg;
    }

    public static Parcelable sanitizeObjectNotRequiringEncryption(Parcelable arg)
    {
        return arg;
    }

    public static ArrayList<Uri> sanitizeObjectNotRequiringEncryption(ArrayList<Uri> arg)
    {
        return arg;
    }

    public static String sanitizeObjectNotRequiringEncryption(String arg)
    {
        return arg;
    }

    public static Bundle sanitizeObjectNotRequiringEncryption(Bundle arg)
    {
        return arg;
    }

    /**
     * Null passes through as null, unlike the primitive int and boolean overloads.
     */
    public static Long sanitizeLong(Long arg)
    {
        return arg;
    }
    public static int sanitizeInt(int arg)
    {
        return arg;
    }

    public static boolean sanitizeObjectNotRequiringEncryption(boolean arg)
    {
        return arg;
    }

}
