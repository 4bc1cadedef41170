/*
 * True for null as well as for an empty collection, so callers need only one check.
 */
package com.jalvofen.ipc.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
