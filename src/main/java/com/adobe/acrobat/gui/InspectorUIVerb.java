/*
 * Registers a viewer command that, when its transactor runs, opens a content inspector for the
 * page current in that transaction. The command is enabled only while the document-open boolean
 * holds. The inspector is handed a stream factory computed on request from the same content array
 * value, so the stream it reads comes from that array.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.ViewerCommand;
import com.adobe.acrobat.debug.PDFContentInspector;
import com.adobe.acrobat.page.VPageContentArray;
import com.adobe.acrobat.pdf.VPageProps;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.util.StreamFactory;
import com.adobe.pe.vtypes.VStreamFactory;

/**
 * The ContentInspector command: opens the content inspector on the current page's content
 * array, crop box, default transform and the content stream the array's byte offsets refer to.
 */
class InspectorUIVerb extends UIVerb implements ViewerCommand {
	static final String ContentInspector_K = "ContentInspector";

	InspectorUIVerb(final AcroViewContext context) {
		setAttributes(new Transactor() {
			protected void buildChanges(Transaction transaction) throws Exception {
				PDFReference page = context.getPageView().getCurrentPageRef(transaction);
				// With no current page in this transaction nothing opens.
				if (page == null)
					return;
				// Final so the anonymous VStreamFactory below can capture it; each request asks
				// the array for its value with the caller's requester and takes that value's
				// stream factory.
				final VPageContentArray vContent = VPageContentArray.getVPageContentArray(page);
				new PDFContentInspector(vContent, VPageProps.getCropBox(page), VPageProps.getDefaultTransform(page),
						new VStreamFactory() {
							protected StreamFactory computeStreamFactory(Requester r) throws Exception {
								return vContent.contentArrayValue(r).getStreamFactory();
							}
						});
			}
		}, SimpleUIVerb.getVDocIsOpenBoolean(context), null);
	}

	static void registerCommands(AcroViewContext context) {
		CommandRegistry.addCommand(new InspectorUIVerb(context), context, ContentInspector_K);
	}
}
