package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.util.PEUtil;

import java.awt.TextField;

/**
 * The zoom dialog of the ZoomTo command: a percentage, refused with a message unless it is a
 * number within the allowed zoom range; a good one is applied once the dialog is closed.
 */
class ZoomLevelButton extends BasicDialog {
	private AcroViewContext context;
	private TextField field;

	private ZoomLevelButton(AcroViewContext context) throws Exception {
		super(PEUtil.getFrame(context.getRootComponent()), Util.getDialogString("Zoom:Title"));
		this.context = context;
		float scale = context.getPageView().getScale(null);
		// The field starts at the current scale, without a percent sign. The "%" goes to
		// addFieldRow separately.
		field = addFieldRow(Util.getDialogString("Zoom:Prompt"), new ZoomValueSpec(null, PageView.FixedZoom_K, scale).getUIString(false), "%");
		pack();
		restoreLocation();
		field.selectAll();
	}

	/** Shows the modal zoom dialog. */
	static void handleZoomDialog(AcroViewContext context) throws Exception {
		ZoomLevelButton dialog = new ZoomLevelButton(context);
		dialog.setVisible(true);
		dialog.dispose();
	}

	public void ok() {
		final ZoomValueSpec spec;
		try {
			// fixedOnly is set, so a fit type's name is refused here.
			spec = ZoomValueSpec.validateSpec(field.getText(), true);
		} catch (NumberFormatException e) {
			refuse(field, Util.getDialogString("Zoom:BadZoom"));
			// Returns before super.ok(), so nothing is applied.
			return;
		}
		super.ok();
		// The zoom is set through the modal dialog transactor, not directly in this handler.
		context.setModalDialogTransactor(new Transactor() {
			protected void buildChanges(Transaction t) throws Exception {
				context.getPageView().setZoomValueSpec(t, spec);
			}
		});
	}
}
