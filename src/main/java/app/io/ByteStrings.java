/*
 * Helpers for byte arrays holding ASCII text: conversion between Strings and US-ASCII bytes,
 * region comparison with optional zero padding, and an all-zero prefix test. matchesAscii ties two
 * of them together by encoding the string and passing it to regionMatches with padding disallowed.
 */
package app.io;

import java.io.UnsupportedEncodingException;

/**
 * Collection of utility methods which compare/convert binary data and
 * regular ASCII strings.
 */
public class ByteStrings {

    /**
     * Compares the first min(count1, count2) bytes of both regions, then decides on any length
     * difference. Unequal lengths match only when zeroPadded is set and every extra byte in the
     * longer region is 0x00. For example, "AB" against "AB\0\0" gives true with zeroPadded and
     * false without it.
     */
    public static boolean regionMatches(byte[] sa, int i1, int count1, byte[] sb, int i2, int count2,
                                        boolean zeroPadded) {
        // When zeroPadded is set, unmatching regions with zeros are
        // allowed.
        int end;
        if (count1 < count2) {
            end = count1;
        } else {
            end = count2;
        }

        end += i1;
        for (int i = i1, j = i2; i < end; i++, j++) {
            if (sa[i] != sb[j]) {
                return false;
            }
        }
        if (count1 != count2) {
            if (zeroPadded) {
                // Strings can be padded with zero or more padding bytes.
                // In this case, these extra bytes must be 0x00.
                if (count1 > count2) {
                    // count2 serves as the index here, walking from the shorter length up to the
                    // longer one.
                    while (count2 < count1) {
                        if (sa[i1 + count2] != 0) {
                            return false;
                        }
                        count2++;
                    }
                } else {
                    while (count1 < count2) {
                        if (sb[i2 + count1] != 0) {
                            return false;
                        }
                        count1++;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean matchesAscii(String s, byte[] buf, int offset, int lengthLimit) {
        byte[] sa = toAsciiBytes(s);
        // Because padding is off, lengthLimit must equal the string's ASCII length for a match.
        return ByteStrings.regionMatches(sa, 0, sa.length, buf, offset, lengthLimit, false);
    }

    public static byte[] toAsciiBytes(String s) {
        try {
            // Java requires every platform to support US-ASCII, so the checked exception is only
            // rethrown as unchecked.
            return s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String fromAscii(byte[] from) {
        try {
            return new String(from, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String fromAsciiRange(byte[] from, int offset, int count) {
        try {
            return new String(from, offset, count, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks only the first size bytes; a size of 0 returns true.
     */
    public static boolean isZeroFilled(byte[] buffer, int size) {

        for (int i = 0; i < size; i++) {
            if (buffer[i] != 0) {
                return false;
            }
        }
        return true;
    }

}
