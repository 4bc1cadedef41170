package com.jalvofen.ipc.util;

public class EliminateWarningUtils {

    /**
     * An unchecked cast in one place, so callers need no warning suppression.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }
}
