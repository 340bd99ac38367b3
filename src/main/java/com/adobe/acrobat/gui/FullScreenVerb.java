package com.adobe.acrobat.gui;

import com.adobe.acrobat.ViewerCommand;
import com.adobe.acrobat.util.Session;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.util.PEUtil;
import com.adobe.pe.vtypes.VBoolean;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Window;
import java.util.Enumeration;

/**
 * The UI behavior verb for displaying documents in Full Screen mode.
 * <p>
 * <code>toFullScreen</code> moves the viewer panel into a window covering the
 * screen and hides the toolbars and menu bar; <code>fromFullScreen</code>
 * puts it back into its parent and restores them.
 */

public class FullScreenVerb extends UIVerb implements ViewerCommand {
	private boolean hasToolbar;
	private boolean hasStatusbar;
	private Dimension mainSize;
	private Point mainLocation;
	private String scaleType = null;
	private float scale;
	private Frame mainFrame;
	private Window fullscreen;
	private ViewerPanel viewerPanel;
	private Container parent;
	private AcroViewContext context;
	private boolean checkstate = true;
	private VBoolean checked;
	private MenuBar menubar;
	private static MenuBar blankMenubar = new MenuBar();


    /**
     * Creates the verb for the given context.
     */

	public FullScreenVerb(AcroViewContext context) {
		this.context = context;
		setAttributes(new FullScreenVerbTransactor(), null, new VFullScreenIsSelectedBoolean());
		// Starts in windowed mode; the checked value mirrors checkstate and is updated in each
		// transition.
		checkstate = false;
		checked = new VBoolean(checkstate);
	}

    void fromFullScreen(Transaction transaction) throws Exception {
		// Does nothing unless full screen is on, so it is safe to call on every document change.
		if (checkstate) {
			checkstate = false;

			//hide fullscreen window
			fullscreen.remove (viewerPanel);
			fullscreen.dispose ();

			//restore the toolbars
			// The panel is put back into the container it was taken from in toFullScreen.
			parent.add (viewerPanel);
			// Toolbars are added again only when the panel had them before full screen.
			if (hasToolbar) viewerPanel.addToolbar();
			if (hasStatusbar) viewerPanel.addStatusbar();

			//restore zoom factor
			PageView p = context.getPageView();
			// A null scaleType falls back to FitPage.
			if (scaleType != null) {
				p.setScaleType(transaction, scaleType);
				if (scaleType.equals(PageView.FixedZoom_K)) p.setScale(transaction, scale);
			} else {
				p.setScaleType(transaction, "FitPage");
			}
			checked.setBooleanValue(transaction,checkstate);

			//restore main window
			mainFrame.invalidate();
			mainFrame.validate();
			// Restores the menu bar saved in toFullScreen; an empty shared bar stood in for it
			// while in full screen.
			mainFrame.setMenuBar (menubar);
			viewerPanel.requestFocus ();
		}
    }

	public boolean getChecked()
	{
		return checkstate;
	}

    public static void registerCommands(AcroViewContext avc) {
        CommandRegistry.addCommand(avc.getFullScreenVerb(), avc, "ToggleFullScreen");
    }
    void toFullScreen(Transaction transaction) throws Exception {
		// Does nothing when full screen is already on, so the saved parent, frame and menu bar are
		// never overwritten.
		if (!checkstate) {

			//hide toolbars
			viewerPanel = (ViewerPanel)context.getRootComponent();
			hasToolbar = viewerPanel.hasToolbar();
			hasStatusbar = viewerPanel.hasStatusbar();
	        viewerPanel.removeToolbar();
			viewerPanel.removeStatusbar();

			//hide menubar
			mainFrame = PEUtil.getFrame (viewerPanel);
			menubar = mainFrame.getMenuBar ();
			mainFrame.setMenuBar (blankMenubar);

			//go fullscreen
			fullscreen = new Window (mainFrame);
			fullscreen.setBackground(ViewerPanel.getDesktopColor());
			fullscreen.setLayout(new BorderLayout());
			Dimension d = fullscreen.getToolkit().getScreenSize();
			if (Session.getTheSession().isMacOS ()) {
				//on Mac OS the window extends beyond the screen edges
				final int TB = 18;
				final int SB = 4;
				// With TB 18 and SB 4 on a 1024x768 screen the window spans (-4,-22) with size
				// 1032x794, putting its edges past the screen.
				fullscreen.setBounds (-SB, -TB-SB, d.width+SB*2, d.height+TB+SB*2);
			} else {
				fullscreen.setSize (d);
			}

			//setup viewerpanel
			parent = viewerPanel.getParent();
			// The parent is saved before the panel is removed so fromFullScreen can put it back.
			parent.remove(viewerPanel);

			scaleType = context.getPageView().getScaleType(transaction);
			scale = context.getPageView().getScale(transaction);
			context.getPageView().setScaleType(transaction, "FitPage");

			//reflect state
			checkstate = true;
			checked.setBooleanValue(transaction,checkstate);

			//go
			fullscreen.add (viewerPanel, BorderLayout.CENTER);
			fullscreen.invalidate();
			fullscreen.validate();
			fullscreen.show ();

	        // Force the popup windows to the front
	        Enumeration ornaments = context.getPageView().vOrnaments.ornamentListValue(transaction).getOrnaments();
	        while (ornaments.hasMoreElements()) {
	        	Ornament o = (Ornament) ornaments.nextElement();
	        	if (o.hasPopupWindow())
	        		o.getPopupWindow().toFront();
	        }

	    }
    }

    void toggleFullScreen(Transaction transaction) throws Exception {
		if (checkstate)
			fromFullScreen(transaction);
		else
			toFullScreen(transaction);
	}
/**
 *
 * Transactor implementation overriding <code>buildChanges</code> such
 * that a call to <code>toggleFullScreen</code> is issued.
 *
 * @see com.adobe.pe.notify.Transactor
 */


	class FullScreenVerbTransactor extends Transactor {
		protected void buildChanges(Transaction transaction) throws Exception {
			toggleFullScreen(transaction);
		}
	}

	/**
	 * <code>VBoolean</code> implementation overriding computeBoolean
	 * such that it returns <code>checked</code> if a document isOpen and <code>
	 * false</code> otherwise.
	 *
	 */

	class VFullScreenIsSelectedBoolean extends VBoolean {
		protected final boolean computeBoolean(Requester requester) throws Exception
		{
			boolean docIsOpen = SimpleUIVerb.getVDocIsOpenBoolean(context).booleanValue(requester);
			// Reported unchecked while no document is open, whatever the stored state.
			return docIsOpen ? checked.booleanValue(requester) : false;
			}
	}
}
