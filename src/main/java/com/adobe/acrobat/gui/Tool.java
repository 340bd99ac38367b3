package com.adobe.acrobat.gui;

import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.awt.UIElement;
import com.adobe.pe.awt.UIElementGroup;
import com.adobe.pe.awt.UIElementVerb;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.awt.VUIElement;
import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.Extension;
import com.adobe.pe.extend.ExtensionDataProvider;
import com.adobe.pe.extend.ProviderNotFoundException;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.vtypes.VBoolean;
import com.adobe.pe.vtypes.VString;
import com.adobe.util.Assert;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tool provides certain behavior associated with the current mode of interaction with
 * PDF documents.  For example, the Text Selection tool causes the user to select text 
 * on the page.
 *
 * Tool isn't directly instantiated, rather it is subclassed with any necessary state 
 * and particular behavior.  The return value of some of the methods depends on the context.
 *
 */

public class Tool {
    String iconFile;
    VString vTitle;
    /**
     * Shared by every context. registerTool appends to both collections, so a repeated name
     * replaces the table entry but adds a second vector entry.
     */
    static Hashtable toolTable = new Hashtable();
    /**
     * Its order sets the order of the tool buttons.
     */
    static Vector toolVector = new Vector();

    static class ToolVerb extends UIVerb {
        /**
         * owner and tool hold the same Tool.
         */
        private final Tool owner;

        class ToolChangeTransactor extends Transactor {
            public void buildChanges(Transaction t) throws Exception {
                // Makes this verb's tool the context's current tool.
                context.getVTool().setToolValue(t, tool);
            }
        }

        class VToolSelectedBoolean extends VBoolean {
            protected final boolean computeBoolean(Requester t) throws Exception {
                // No tool shows as selected while no document is open.
                if ( !SimpleUIVerb.getVDocIsOpenBoolean(context).booleanValue(t))
                    return false;
                // Compared by reference, so only this exact Tool instance counts as selected.
                return (tool == context.getVTool().toolValue(t));
            }
        }

        AcroViewContext context;
        Tool tool;
        
        ToolVerb(Tool t, AcroViewContext c) throws Exception {
            owner = t;
            context = c;
            tool = t;
            // Tool verbs are enabled only while a document is open.
            setAttributes(new ToolChangeTransactor(), SimpleUIVerb.getVDocIsOpenBoolean(c),
                      new VToolSelectedBoolean());
        }
    }

    public Tool(VString nTitle, String icon) {
        vTitle = nTitle;
        iconFile = icon;
    }

    /**
     * Returns whether or not this tool permits selection of everything on a page.
     *
     * @param pageView The page on which the user is trying to select all.
     * @param t The current transaction.
     * @return Whether or not this tool permits selection of everything on the current page.
     *
     * @exception Exception
     */ 
    public boolean canSelectAll(PageView pageView, Requester t) throws Exception {
        // Select-all is refused unless a subclass overrides this.
        return false;
    }

    /**
     * Returns the cursor the current tool wants the mouse to have when it is over a given page.
     * Returns null if the tool wishes the mouse to revert to the page specified Cursor (which varies
     * according to whether one is hovering over a glyph, Acrobat form element, link, etc).
     *
     * @param page The current page.
     * @param t The current transaction.
     * 
     * @return The cursor the current tool wants the mouse to have when it is over a given page
     *
     * @exception Exception
     */ 
    public Cursor getCursor(PageView page, Requester t) throws Exception {
        Ornament o = page.getHoveredOverOrnament(t);
        // With nothing hovered this returns null, so the page chooses its own cursor.
        return (o != null) ? o.getCursor(t) : null;
    }

    /**
     * Returns the status string the current tool wants the specified page to have.
     * Returns null if the tool wishes the mouse to revert to the page specified status string.
     *
     * @param page The current page.
     * @param t The current transaction.
     * 
     * @return The status string we want the given page to have.
     *
     * @exception Exception
     */ 
    public String getStatusString(PageView page, Requester t) throws Exception {
        Ornament o = page.getHoveredOverOrnament(t);
        if (o != null) {
            VString vs = o.getStatusVString();
            if (vs != null) 
                return vs.stringValue(t);
        }
        // Null when nothing is hovered or the ornament has no status string.
        return null;
    }




    /**
     * Selects everything on the given PageView.  (Optional.)
     *
     * @param pv The PageView on which to select everything.
     * @param t The current transaction.
     *
     * @exception Exception
     */ 
    public void selectAll(PageView pv, Transaction t) throws Exception {
    }


    /**
     * The MouseTransactionClient returned by this method is responsible for handling any 
     * mouse events, even those that would cause a click on glyphs, links or Acrobat form
     * elements.  Returns null if you don't want mouse transaction control.
     *
     * @param t The current transaction
     * @param page The current page
     * @param evt The mouse event that is to be handled.
     * 
     * @return The MouseTransactionClient that is to handle this event.
     *
     * @exception Exception
     */
    public MouseTransactionClient wantsMouseTransactionControl(Transaction t,
                                                               PageView page, 
                                                               MouseEvent evt) throws Exception {
        // By default the tool declines mouse control.
        return null;
    }


    private static class VToolUIElementGroup extends VUIElement {
        AcroViewContext context;

        VToolUIElementGroup(AcroViewContext vc) {
            context = vc;
        }

        /**
         * Builds a new group and a new ToolVerb per tool on every computation, in toolVector
         * order.
         */
        protected final UIElement computeUIElement(Requester t) throws Exception {
            UIElementGroup result = new UIElementGroup(1);
            Enumeration e = toolVector.elements();
            while (e.hasMoreElements()) {
                Tool tool = (Tool)e.nextElement();
                ToolVerb v = new ToolVerb(tool, context);
                result.addUIElement(new UIElementVerb(0, v, tool.vTitle, null, tool.iconFile));
            }
            return result;
        }
    }

    static final String VToolUIElementGroup_K = "VToolUIElementGroup";
    static ExtensionDataProvider provider = null;

    public static VUIElement getVToolUIElementGroup(AcroViewContext vc) throws Exception {
        initProvider();
        return (VUIElement)vc.getExtensionData(VToolUIElementGroup_K);
    }

    private static synchronized void initProvider() {
        if (provider == null) {
            // The built-in tools are registered once, before the provider exists; in toolVector
            // they follow any tools registered earlier, in Hand, Zoom, TextSelection order.
            HandTool.register();
            ZoomTool.register();
            TextSelectionTool.register();
            provider = new ExtensionDataProvider() {
                public Object provide(String name, Extensible e) {
                    if (name.equals(VToolUIElementGroup_K)) {
                        Assert.notFalse(e instanceof AcroViewContext);
                        return new VToolUIElementGroup((AcroViewContext)e);
                    } else {
                        throw new ProviderNotFoundException(name);
                    }
                }
            };
	    Extension.registerProvider(VToolUIElementGroup_K, provider);
        }
    }

    public static void registerTool(String name, Tool t) {
        toolTable.put(name, t);
        toolVector.addElement(t);
    }
}
