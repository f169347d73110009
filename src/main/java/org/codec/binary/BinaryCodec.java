/*
 * Static helpers only, and the private constructor blocks instances; encode and decode pass the
 * same NO_WRAP flag, so decoding encoded bytes gives them back.
 */
package org.codec.binary;

import android.util.Base64;

/**
 * Turns bytes into printable text and back (Base64, standard alphabet, no line breaks), so byte
 * lists can travel in text fields such as Wi-Fi Direct TXT records. The text never contains '_'.
 */
public final class BinaryCodec {

    private BinaryCodec() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
