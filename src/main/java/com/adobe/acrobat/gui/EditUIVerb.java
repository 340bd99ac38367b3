/*
 * One class serves two commands, selected by the copy flag. The inner transactor performs the
 * command, and the inner VBoolean computes whether it is enabled. registerCommands adds one
 * instance of each command for a context to CommandRegistry.
 */
package com.adobe.acrobat.gui;

import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.vtypes.VBoolean;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * The edit commands: EditCopy puts the selected text on the clipboard (allowed while there is a
 * text selection); SelectAll has the current tool select the current page (allowed where the
 * tool can).
 */
class EditUIVerb extends UIVerb {
    AcroViewContext context;
    /**
     * true means EditCopy, false means SelectAll.
     */
    boolean copy;

    EditUIVerb(AcroViewContext c, boolean copy) {
        context = c;
        this.copy = copy;
        setAttributes(new EditTransactor(), new VEditEnabledBoolean(), null);
    }

    class EditTransactor extends Transactor {
        protected void buildChanges(Transaction t) throws Exception {
            PageView pv = context.getPageView();
            if (!copy)
                context.getVTool().toolValue(t).selectAll(pv, t);
            else if (pv.getSelection(t) instanceof TextSelection) {
                StringSelection s = new StringSelection(((TextSelection) pv.getSelection(t)).getText());
                // The same StringSelection serves as both the contents and the clipboard owner.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
            }
        }
    }

    class VEditEnabledBoolean extends VBoolean {
        protected final boolean computeBoolean(Requester r) throws Exception {
            PageView pv = context.getPageView();
            if (!copy)
                return context.getVTool().toolValue(r).canSelectAll(pv, r);
            Selection s = pv.getSelection(r);
            // Copy stays disabled for a non-text or empty selection.
            return s instanceof TextSelection && !((TextSelection) s).isEmpty();
        }
    }

    public static void registerCommands(AcroViewContext ac) {
        CommandRegistry.addCommand(new EditUIVerb(ac, true), ac, "EditCopy");
        CommandRegistry.addCommand(new EditUIVerb(ac, false), ac, "SelectAll");
    }
}
