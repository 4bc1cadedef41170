/*
 * Sorts files into categories by their extension, for the file filters in util/filter.
 */
package com.jalvofen.ipc.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CategoryUtils {

    public enum FileCategory {
        APPLICATION, AUDIO, BIT_TORRENT, DOCUMENT, IMAGE, VIDEO, OTHER
    }

    /**
     * Extensions are kept in lower case without the dot, and getCategory lowercases the name's
     * extension before looking it up, so "Photo.JPG" matches "jpg".
     */
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "flv", "ts");
    private static final List<String> AUDIO = Arrays.asList("mp3", "aac", "amr", "wav", "ogg", "m4a", "flac");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "html", "htm", "xml");

    public static FileCategory getCategory(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "a.tar.gz" gives "gz", and a name with no dot,
        // or ending in a dot, gives "" and so OTHER. Locale.US keeps the lowercasing the same on
        // every device locale.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        // The checks run in order and the first match wins. No extension appears in two lists, so
        // the order does not change any result.
        if (ext.equals("apk")) return FileCategory.APPLICATION;
        if (ext.equals("torrent")) return FileCategory.BIT_TORRENT;
        if (IMAGE.contains(ext)) return FileCategory.IMAGE;
        if (VIDEO.contains(ext)) return FileCategory.VIDEO;
        if (AUDIO.contains(ext)) return FileCategory.AUDIO;
        if (DOCUMENT.contains(ext)) return FileCategory.DOCUMENT;
        return FileCategory.OTHER;
    }
}
