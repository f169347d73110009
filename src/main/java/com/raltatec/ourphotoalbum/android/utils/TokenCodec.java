/*
 * The two methods are symmetric: decode(encode(t)) gives back t, because both use UTF-8 and the
 * same Base64 flags. decode returns null instead of throwing on malformed input.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns an invite token ("<trip id>><trip name>") into text that fits in a link's query
 * parameter (URL-safe Base64, no padding or line breaks) and back.
 */
public final class TokenCodec {

    /**
     * URL_SAFE swaps '+' and '/' for '-' and '_', and NO_PADDING drops '=', so "ab" encodes as
     * "YWI" rather than "YWI=".
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encode(String token) {
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /**
     * @return the decoded token, or null when the text is not valid Base64
     */
    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
