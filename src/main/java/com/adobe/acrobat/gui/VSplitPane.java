package com.adobe.acrobat.gui;

import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.Extension;
import com.adobe.pe.extend.ExtensionDataProvider;
import com.adobe.pe.extend.ProviderNotFoundException;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.VValue;
import com.adobe.pe.notify.WriteLockException;

/**
 * The split pane of a context's viewer panel, kept as the context's extension data.
 */
public class VSplitPane extends VValue {
	private static final String VSplitPane_K = "VSplitPane";
	private static ExtensionDataProvider provider;

	VSplitPane() {
		initializeSettable(null);
	}

	public static synchronized VSplitPane getVSplitPane(AcroViewContext context) {
		if (provider == null) {
			provider = new ExtensionDataProvider() {
				public Object provide(String name, Extensible e) {
					if (!name.equals(VSplitPane_K))
						throw new ProviderNotFoundException(name);
					return new VSplitPane();
				}
			};
			Extension.registerProvider(VSplitPane_K, provider);
		}
		return (VSplitPane) context.getExtensionData(VSplitPane_K);
	}

	public SplitPane splitPaneValue(Requester requester) throws Exception {
		return (SplitPane) getValue(requester);
	}

	public void setSplitPaneValue(Transaction transaction, SplitPane splitPane) throws WriteLockException {
		setValue(transaction, splitPane);
	}
}
