package com.adobe.acrobat.gui;

import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.Extension;
import com.adobe.pe.extend.ExtensionDataProvider;
import com.adobe.pe.extend.ProviderNotFoundException;
import com.adobe.pe.notify.Requester;

import java.awt.BorderLayout;

/**
 * The split pane of a context's viewer panel, kept as the context's extension data. It is made
 * on first use, so a document opened before its window can already show its bookmarks.
 */
public class VSplitPane {
	private static final String VSplitPane_K = "VSplitPane";
	private static ExtensionDataProvider provider;
	private AcroViewContext context;
	private SplitPane splitPane;

	VSplitPane(AcroViewContext context) {
		this.context = context;
	}

	public static synchronized VSplitPane getVSplitPane(AcroViewContext context) {
		// The provider is registered once, under the class lock, on the first call.
		if (provider == null) {
			provider = new ExtensionDataProvider() {
				public Object provide(String name, Extensible e) {
					// This provider answers only for its own name.
					if (!name.equals(VSplitPane_K))
						throw new ProviderNotFoundException(name);
					return new VSplitPane((AcroViewContext) e);
				}
			};
			Extension.registerProvider(VSplitPane_K, provider);
		}
		// The provider makes the VSplitPane for the context, so nothing here builds one directly.
		return (VSplitPane) context.getExtensionData(VSplitPane_K);
	}

	/** The split pane around the context's galley, with the bookmarks pane on its left. */
	public SplitPane splitPaneValue(Requester requester) throws Exception {
		// Built on first use and kept. The requester is not used.
		if (splitPane == null) {
			splitPane = new SplitPane(new GalleyScroller(context.getPageView()));
			splitPane.getLeftPanel().add(new BookmarkPane(context), BorderLayout.CENTER);
		}
		return splitPane;
	}
}
