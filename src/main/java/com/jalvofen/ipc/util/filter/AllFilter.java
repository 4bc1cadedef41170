/*
 * Accepts every file, a pass-through filter for FilterUtils.filter.
 */
package com.jalvofen.ipc.util.filter;

import java.io.File;
import java.io.FileFilter;

//过滤所有类型
public class AllFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return true;
	}

}
