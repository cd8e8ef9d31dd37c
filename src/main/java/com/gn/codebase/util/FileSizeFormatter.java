/*
 * Turns byte counts into short readable strings with 1024-based units up to GB and at most one
 * decimal digit.
 */
package com.gn.codebase.util;

import java.text.DecimalFormat;

public class FileSizeFormatter {
	
	public static String formatSize(long size) {
		String hrSize = "";
		// "#.#" keeps at most one fraction digit, so 1536 bytes become "1.5 KB", and 1048575
		// bytes, about 1023.999 KB, round up to "1024 KB".
		DecimalFormat dec = new DecimalFormat("#.#");
		if (size < 1024) {
			// Zero prints as a bare "0" with no unit. Negative sizes also land here, e.g. -5 gives
			// "-5 B".
			hrSize = (size == 0) ? "0" : size + " B";
		}
		else if (size > 1023 && size < 1048576 )
		{
			hrSize = dec.format(size / 1024F) + " KB";
		} else if (size > 1048575 && size < 1073741824)
		{
			hrSize = dec.format(size / (1024F * 1024F)) + " MB";
		}
		else if (size > 1073741823)
		{
			hrSize = dec.format(size / (1024F * 1024F * 1024F)) + " GB";
		}
		return hrSize;
	}
	
	public static String formatSizeWithUnit(long size, boolean withUnit) {
		String hrSize = "";
		DecimalFormat dec = new DecimalFormat("#.#");
		if (size < 1024) {
			// With withUnit false the unit is dropped so the number can be paired with
			// getSizeUnit; when present, no space separates number and unit.
			hrSize = (size == 0) ? "0" : (withUnit) ? size + "B" : ""+size;
		}
		else if (size > 1023 && size < 1048576 )
		{
			float value = size / 1024F;
			hrSize = (withUnit) ? dec.format(value) + "KB" : dec.format(value);
		} else if (size > 1048575 && size < 1073741824)
		{
			float value = size / (1024F * 1024F);
			hrSize = (withUnit) ? dec.format(value) + "MB" : dec.format(value);
		}
		else if (size > 1073741823)
		{
			float value = size / (1024F * 1024F * 1024F);
			hrSize = (withUnit) ? dec.format(value) + "GB" : dec.format(value);
		}
		return hrSize;
	}
	
	public static String getSizeUnit(long size){
		// Unlike the formatters, zero still reports "B".
		if (size == 0) {
			return "B";
		}
		if (size < 1024) {
			return "B";
		}
		else if (size > 1023 && size < 1048576 )
		{
			return "KB";
		} else if (size > 1048575 && size < 1073741824)
		{
			return "MB";
		}
		else if (size > 1073741823)
		{
			return "GB";
		}
		return "";
	}
}
