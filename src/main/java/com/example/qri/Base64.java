/*
 * Converts between bytes and standard Base64 text that uses the + and / alphabet with = padding.
 * decode skips whitespace before each four-character group and turns each group back into up to
 * three bytes. encode packs every three bytes into four characters, pads a one- or two-byte tail,
 * and inserts a space after every fifteen groups.
 */
package com.example.qri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
    /**
     * The index is the 6-bit value: A-Z are 0-25, a-z 26-51, digits 52-61, then + and /.
     * decodeChar must keep the same order.
     */
    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Inverts the alphabet. '=' yields 0 so padded groups still combine, and any other character
     * throws RuntimeException.
     */
    private static int decodeChar(char c) {
        int code;
        if (c >= 'A' && c <= 'Z') {
            code = c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            code = c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            code = c - '0' + 26 + 26;
        } else {
            switch(c) {
                case '+':
                    code = 62;
                    break;
                case '/':
                    code = 63;
                    break;
                case '=':
                    code = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
        return code;
    }

    private static void decodeInto(String code, OutputStream out) throws IOException {
        int len = code.length();
        int i = 0;
        // Each pass reads exactly four characters. It stops at the end of input or at an '=' in
        // the third or fourth position, so text after padding is never read.
        while (true) {
            // skip whitespace and control characters between groups
            while (i < len) {
                char c = code.charAt(i);
                if (c > 0x20) break;
                i++;
            }
            if (i == len) return;
            int i1 = decodeChar(code.charAt(i));
            int i2 = decodeChar(code.charAt(i + 1));
            int i3 = decodeChar(code.charAt(i + 2));
            int i4 = decodeChar(code.charAt(i + 3));
            // Packs four 6-bit values into 24 bits. For example, TWFu gives 19, 22, 5 and 46,
            // which split into the bytes 77, 97 and 110.
            int i5 = i1 << 18 | i2 << 12 | i3 << 6 | i4;
            int b1 = (i5 >> 16) & 0xff;
            out.write(b1);
            if (code.charAt(i + 2) == '=') return;
            int b2 = (i5 >> 8) & 0xff;
            out.write(b2);
            if (code.charAt(i + 3) == '=') return;
            int b3 = i5 & 0xff;
            out.write(b3);
            i += 4;
        }
    }

    public static byte[] decode(String code) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeInto(code, out);
        } catch (IOException ie) {
            throw new RuntimeException();
        }
        byte[] bytes = out.toByteArray();
        try {
            out.close();
        } catch (IOException ie) {
            System.err.println("Error while decoding BASE64: " + ie.toString());
        }
        return bytes;
    }

    public static String encode(byte[] raw) {
        int lineCount = 0;
        StringBuffer sb = new StringBuffer(raw.length * 3 / 2);

        int i = 0;
        int len = raw.length - 3;
        int c1;
        while (i <= len) {
            c1 = (raw[i] & 0xff) << 16 |
                    (raw[i + 1] & 0xff) << 8 |
                    raw[i + 2] & 0xff;
            sb.append(alphabet[((c1 >> 18) & 0x3f)]);
            sb.append(alphabet[((c1 >> 12) & 0x3f)]);
            sb.append(alphabet[((c1 >> 6) & 0x3f)]);
            sb.append(alphabet[(c1 & 0x3f)]);
            i += 3;
            // The count is tested before it increments, so the space follows the 15th, 30th and
            // later groups, which is every 60 characters.
            if (lineCount++ >= 14) {
                lineCount = 0;
                sb.append(" ");
            }
        }
        // One byte is left when i == len + 2 (for length 4, i ends at 3), and it becomes two
        // characters plus ==. Two bytes are left when i == len + 1, and they become three
        // characters plus =. Empty input returns "".
        if (i == len + 2) {
            c1 = (raw[i] & 0xff) << 16;
            sb.append(alphabet[((c1 >> 18) & 0x3f)]);
            sb.append(alphabet[((c1 >> 12) & 0x3f)]);
            sb.append("==");
        } else if (i == len + 1) {
            c1 = (raw[i] & 0xff) << 16 ^ (raw[i + 1] & 0xff) << 8;
            sb.append(alphabet[((c1 >> 18) & 0x3f)]);
            sb.append(alphabet[((c1 >> 12) & 0x3f)]);
            sb.append(alphabet[((c1 >> 6) & 0x3f)]);
            sb.append("=");
        }
        return sb.toString();
    }
}
