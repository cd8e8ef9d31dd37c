package com.gn.codebase.customview.section;

/**
 * Where a section header is drawn relative to the rows: UnderItems draws it beneath them, so a
 * row moving over it covers it.
 */
public enum HeaderPosition {
	UnderItems
}
