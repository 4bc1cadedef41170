/*
 * The app's Base64 text form. The implementation is the QR helper's (com.example.qri.Base64), so
 * both give the same text: encode puts a space after every 60 characters, decode skips whitespace.
 */
package com.jalvofen.ipc.util;

public class Base64 {

    public static String encode(byte[] raw) {
        return com.example.qri.Base64.encode(raw);
    }

    public static byte[] decode(String text) {
        return com.example.qri.Base64.decode(text);
    }
}
