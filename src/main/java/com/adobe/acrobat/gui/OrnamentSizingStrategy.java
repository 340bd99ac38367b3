package com.adobe.acrobat.gui;

import com.adobe.acrobat.sidecar.FloatPoint;
import com.adobe.pe.notify.Requester;

/**
 * An ornament whose size and place are known in page space; those that are part of the
 * contents and sized in user space widen the page's content bounding box.
 */
public interface OrnamentSizingStrategy {
	/**
	 * True when the ornament counts as part of the page contents.
	 */
	boolean partOfContents(Requester requester) throws Exception;

	/**
	 * The ornament widens the content bounding box only when this and partOfContents are both
	 * true.
	 */
	boolean sizeInUserSpace(Requester requester) throws Exception;

	/** The width and height, in page space. */
	FloatPoint getOrnamentSize(Requester requester) throws Exception;

	/** The lower left corner, in page space. */
	FloatPoint getOrnamentPosition(Requester requester) throws Exception;
}
