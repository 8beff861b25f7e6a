/*
 * Hashes a string with SHA-1 after encoding it as ISO-8859-1, and returns the 20-byte digest as 40
 * lowercase hex characters, high nibble first for each byte.
 */
package com.cyvalor.starepaper.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Computes the lowercase hex SHA-1 digest of a string.
public class AeSimpleSHA1 {

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfByte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // two_halfs counts passes, so the body runs exactly twice per byte, once for each
            // nibble.
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    buf.append((char) ('0' + halfByte));
                else
                    buf.append((char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 maps each char up to U+00FF to one byte, and characters outside that range
        // are replaced during encoding.
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

}
