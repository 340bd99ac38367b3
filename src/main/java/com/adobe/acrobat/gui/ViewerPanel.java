/*
 * Builds a viewer's root panel: a toolbar from the registered commands, with the tool group's
 * buttons inserted after the first one, the split pane in the centre and a status bar below.
 * Moving either scroll bar hands the navigation synchronizer a transactor that makes the page at
 * the centre current. The toolbar and status bar can be removed and added again at any time.
 * Whether each is present is judged by whether this panel is its parent.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.UIElementGroup;
import com.adobe.pe.awt.UIElementVerb;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.awt.VButton;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.vtypes.VString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * A viewing context's root component: the toolbar, the status bar, and the split pane around
 * the galley.
 */
public class ViewerPanel extends BasicPanel {
	/**
	 * Button order of the toolbar. A name with no registered command is skipped, and a button's
	 * label is the dialog string "Command:" followed by the name.
	 */
	private static final String[] toolbarCommands = {
		"Open", "FirstPage", "PrevPage", "NextPage", "LastPage", "ActualSize", "FitPage", "FitWidth",
		"ZoomTo", "Find" };

	private Panel toolbar = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private StatusBar statusbar = new StatusBar();

	public ViewerPanel(AcroViewContext context, Transaction transaction) throws Exception {
		super(context);
		setLayout(new BorderLayout());
		UIElementGroup tools = (UIElementGroup) Tool.getVToolUIElementGroup(context).uiElementValue(transaction);
		for (int i = 0; i < toolbarCommands.length; i++) {
			UIVerb verb = CommandRegistry.getCommand(context, toolbarCommands[i]);
			if (verb != null)
				toolbar.add(new VButton(context, verb, new VString(Util.getDialogString("Command:" + toolbarCommands[i])), null, true));
			// The tools go in right after the first entry's slot, even when that command was not
			// registered.
			if (i == 0) {
				for (int j = 0; j < tools.size(); j++) {
					UIElementVerb tool = (UIElementVerb) tools.elementAt(j);
					toolbar.add(new VButton(context, tool.getVerb(), tool.getVTitle(), null, true));
				}
			}
		}
		// after a scroll bar moves (its own change runs first), the page at the centre becomes current
		AdjustmentListener follow = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				context.getVNavigationSynchronizer().setTransactor(context, new Transactor() {
					protected void buildChanges(Transaction t) throws Exception {
						PVNavigation.followCentre(t, context.getPageView());
					}
				});
			}
		};
		// Both scroll bars share the one listener, so horizontal scrolling also updates the
		// current page.
		context.getPageView().getScrollerLogic().vVscrollbar.addAdjustmentListener(follow);
		context.getPageView().getScrollerLogic().vHscrollbar.addAdjustmentListener(follow);
		add(VSplitPane.getVSplitPane(context).splitPaneValue(transaction), BorderLayout.CENTER);
		// Both bars start shown, and removeToolbar and removeStatusbar undo this.
		addToolbar();
		addStatusbar();
	}

	public static Color getDesktopColor() {
		return Color.gray;
	}

	public void addToolbar() {
		add(toolbar, BorderLayout.NORTH);
		// validate lays the panel out again at once, so the centre takes or gives up the space.
		validate();
	}

	public void removeToolbar() {
		remove(toolbar);
		validate();
	}

	public boolean hasToolbar() {
		// True only while the toolbar is attached here; remove clears its parent, so this turns
		// false.
		return toolbar.getParent() == this;
	}

	public void addStatusbar() {
		add(statusbar, BorderLayout.SOUTH);
		validate();
	}

	public void removeStatusbar() {
		remove(statusbar);
		validate();
	}

	public boolean hasStatusbar() {
		return statusbar.getParent() == this;
	}

	/**
	 * The status text of what the mouse is over, and the page number.
	 */
	class StatusBar extends Panel implements VObserver, com.adobe.pe.awt.StrobeContainer {
		private Label status = new Label();
		private Label page = new Label("", Label.RIGHT);
		/**
		 * Asynchronous strobe with this bar as its observer; setStrobeActive switches its updates
		 * on and off.
		 */
		private VStrobe strobe = new VStrobeAsync(this);

		StatusBar() {
			super(new BorderLayout());
			add(status, BorderLayout.CENTER);
			add(page, BorderLayout.EAST);
		}

		public void change(Requester requester) throws Exception {
			// A null status shows as blank, and the page label stays blank for a document with no
			// pages.
			String text = context.getStatusVString().stringValue(requester);
			status.setText(text == null ? "" : text);
			PageView pv = context.getPageView();
			int numPages = pv.getNumPages(requester);
			// The current page is zero-based and shown one-based: page index 4 of 12 pages gives
			// the arguments 5 and 12.
			page.setText(numPages == 0 ? "" : Util.getDialogString("Status:PageXOfY",
				Integer.valueOf(pv.getCurrentPage(requester) + 1), Integer.valueOf(numPages)));
			validate();
		}

		public void setStrobeActive(Transaction transaction, boolean active) {
			strobe.setActive(transaction, active);
		}
	}
}
