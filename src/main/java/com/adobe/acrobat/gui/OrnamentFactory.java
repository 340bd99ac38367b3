package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;

import java.awt.Rectangle;

/**
 * Builds the ornaments of a view: the ornaments of each page visible in it.
 */
class OrnamentFactory {
	static void invokeFactories(OrnamentList ol, PageView pv, Requester requester) throws Exception {
		int numPages = pv.getNumPages(requester);
		Rectangle cells = pv.getVisiblePagesRectangle(requester);
		int topLeft = pv.getTopLeftPage(requester);
		int numColumns = pv.getNumColumns(requester);
		for (int row = cells.y; row < cells.y + cells.height; row++) {
			for (int col = cells.x; col < cells.x + cells.width; col++) {
				int k = row * numColumns + col + topLeft;
				if (k >= 0 && k < numPages) {
					OrnamentList pageList = pv.getOrnamentList(k, requester);
					if (pageList != null)
						ol.addOrnamentList(pageList);
				}
			}
		}
	}
}
