/*
 * Accepts only files that CategoryUtils.getCategory classifies as BIT_TORRENT; every other
 * category is rejected.
 */
package com.jalvofen.ipc.util.filter;

import com.jalvofen.ipc.util.CategoryUtils;

import java.io.File;
import java.io.FileFilter;

public class BitTorrentFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return CategoryUtils.getCategory(file) == CategoryUtils.FileCategory.BIT_TORRENT;
	}

}
