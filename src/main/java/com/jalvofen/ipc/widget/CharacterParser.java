package com.jalvofen.ipc.widget;

import java.io.UnsupportedEncodingException;

/**
 * Spells Chinese text by the first letter of each character's pinyin, which is all the time-zone
 * list needs for sorting and its letter index. Level-1 GB2312 characters (the common ones) are
 * stored in pinyin order, so a character's code tells its first letter; any other character is
 * kept as it is.
 */
public class CharacterParser {

    /** First GB2312 code of each initial below; the last entry ends level 1. */
    private static final int[] CODES = {
            45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
            50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String getSelling(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            char letter = initialOf(c);
            sb.append(letter != 0 ? letter : c);
        }
        return sb.toString();
    }

    private static char initialOf(char c) {
        if (c < 0x80) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        for (int i = LETTERS.length() - 1; i >= 0; i--) {
            if (code >= CODES[i] && code < CODES[LETTERS.length()]) {
                return LETTERS.charAt(i);
            }
        }
        return 0;
    }
}
