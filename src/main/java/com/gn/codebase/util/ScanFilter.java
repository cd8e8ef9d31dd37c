/*
 * Filters nested levels of an APK scan. It accepts every non-hidden directory for descent and adds
 * each file whose lowercased name ends with a pattern to the shared results, never returning
 * files.
 */
package com.gn.codebase.util;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

class ScanFilter implements FileFilter {

	final SdCardManager manager;
	final String[] extensions;
	final List results;

	ScanFilter(SdCardManager sdCardManager, String[] patterns, List results) {
		manager = sdCardManager;
		extensions = patterns;
		this.results = results;
	}

	@Override
	public boolean accept(File file) {
		if(manager.cancelled)
			return false;
		
		if (file.isDirectory()) {
			if (file.getName().startsWith("."))
				return false;
			return true;
		} else {
			for (String pattern : extensions) {
				if (file.getName().toLowerCase().endsWith(pattern))
					results.add(file.getAbsolutePath());
			}
			return false;
		}
	}

}
