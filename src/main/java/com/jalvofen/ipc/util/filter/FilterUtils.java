/*
 * Copies the files a FileFilter accepts into a new list in input order, leaving the input
 * untouched; empty input gives an empty list. The private constructor throws to prevent instances.
 */
package com.jalvofen.ipc.util.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FilterUtils {
	private FilterUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static List<File> filter(List<File> list, FileFilter filter) {
		List<File> newList = new ArrayList<File>();
		for (File file : list) {
			if (filter.accept(file)) {
				newList.add(file);
			}
		}
		return newList;
	}

}
