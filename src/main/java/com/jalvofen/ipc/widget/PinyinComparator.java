package com.jalvofen.ipc.widget;

import java.util.Comparator;

/**
 * Orders rows by their index letter, A to Z, with anything that is not a letter ("#") last.
 * Rows under the same letter keep their order (Collections.sort is stable).
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean letter1 = isLetter(o1.getSortLetters());
        boolean letter2 = isLetter(o2.getSortLetters());
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        if (!letter1) {
            return 0;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }

    private static boolean isLetter(String s) {
        return s != null && s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
    }
}
