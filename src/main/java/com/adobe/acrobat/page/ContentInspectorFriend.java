package com.adobe.acrobat.page;

/**
 * A content element that can describe itself in one line for the content inspector.
 */
public interface ContentInspectorFriend {
	/**
	 * Content gives the label its ContentArray built, such as "path: fill (f)".
	 */
	String getShortDescription();
}
