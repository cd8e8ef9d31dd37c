/*
 * Filters the top level of an APK scan. It accepts visible directories other than known folders
 * for descent and adds matching file paths to the shared results as a side effect, never returning
 * files.
 */
package com.gn.codebase.util;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

class ExcludeScanFilter implements FileFilter {

	final SdCardManager manager;
	final String[] extensions;
	final List results;
	
	ExcludeScanFilter(SdCardManager sdCardManager, String[] patterns, List results) {
		manager = sdCardManager;
		extensions = patterns;
		this.results = results;
	}
	
	@Override
	public boolean accept(File file) {
		if(manager.cancelled)
			return false;
		
		String name = file.getName();
		if (file.isDirectory()) {
			final boolean knownFolder = manager.isKnownFolder(name);
			if (name.startsWith(".") || knownFolder)
				return false;
			return true;
		}
		else
		{
			// Names are lowercased but patterns are not, so only lowercase patterns can match; a
			// file matching several patterns is added once per match.
			for (String pattern : extensions) {
				if (name.toLowerCase().endsWith(pattern))
					results.add(file.getAbsolutePath());
			}
			return false;
		}
	}
	
}
