package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.util.PEUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * The zoom dialog of the ZoomTo command: a percentage, refused with a message unless it is a
 * number within the allowed zoom range; a good one is applied once the dialog is closed.
 */
class ZoomLevelButton extends BasicDialog {
	private AcroViewContext context;
	TextField field;

	private ZoomLevelButton(AcroViewContext context) throws Exception {
		super(PEUtil.getFrame(context.getRootComponent()), Util.getDialogString("Zoom:Title"));
		this.context = context;
		float scale = context.getPageView().getScale(null);
		field = new TextField(new ZoomValueSpec(null, PageView.FixedZoom_K, scale).getUIString(false), 6);
		field.addKeyListener(this);
		Panel row = new Panel(new FlowLayout(FlowLayout.LEFT));
		row.add(new Label(Util.getDialogString("Zoom:Prompt")));
		row.add(field);
		row.add(new Label("%"));
		add(row, BorderLayout.CENTER);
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
			spec = ZoomValueSpec.validateSpec(field.getText(), true);
		} catch (NumberFormatException e) {
			new MessageDialog(frame, Util.getDialogString("Dialog:InvalidEntry"),
				Util.getDialogString("Zoom:BadZoom")).runDialog();
			field.selectAll();
			field.requestFocus();
			return;
		}
		super.ok();
		context.setModalDialogTransactor(new Transactor() {
			protected void buildChanges(Transaction t) throws Exception {
				context.getPageView().setZoomValueSpec(t, spec);
			}
		});
	}
}
