package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Requester;

/**
 * Builds the ornaments of a view: the ornaments of each page visible in it.
 */
class OrnamentFactory {
	static void invokeFactories(OrnamentList ol, PageView pv, Requester requester) throws Exception {
		int[] pages = pv.getVisiblePageNumbers(requester);
		for (int i = 0; i < pages.length; i++) {
			// A page without an ornament list is skipped. The lists are added in the order the
			// visible pages come.
			OrnamentList pageList = pv.getOrnamentList(pages[i], requester);
			if (pageList != null)
				ol.addOrnamentList(pageList);
		}
	}
}
