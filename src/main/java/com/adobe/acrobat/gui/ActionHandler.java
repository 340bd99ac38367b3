package com.adobe.acrobat.gui;

import com.adobe.acrobat.file.ByteArraySource;
import com.adobe.acrobat.file.URLByteArraySourceSpace;
import com.adobe.acrobat.pdfobjstore.PDFArray;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFDirectObj;
import com.adobe.acrobat.pdfobjstore.PDFObj;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.util.PEUtil;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Dictionary;
import java.util.IdentityHashMap;
import java.util.Set;

import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;

/**
 * Performs actions (of links, outline entries, pages and the document's open action) and
 * describes them for the status bar: GoTo, GoToR (a destination in another PDF), URI (a PDF
 * opens in the viewer, anything else in the Browser preference's program or else the desktop's
 * browser), Launch (a PDF opens in the viewer, another
 * file, once the user agrees, with the desktop's program) and Named (the command of that name,
 * such as NextPage). The actions of /Next follow, each once.
 * The parameters hold "AcroViewContext" (see AcroViewContext.createActionParamsDictionary).
 */
class ActionHandler {
    static void performAction(Transaction t, PDFReference action, Dictionary params) throws Exception {
        // An identity set over the COS objects means each action object is performed at most once
        // per call, even if /Next chains loop back. Two separate but equal-looking actions both
        // run.
        perform(t, action, (AcroViewContext) params.get("AcroViewContext"), Collections.newSetFromMap(new IdentityHashMap()));
    }

    private static void perform(Transaction t, PDFReference action, AcroViewContext context, Set done)
            throws Exception {
        // Anything other than type 6 does nothing. An action that was already done returns at
        // once, which ends /Next cycles.
        if (action.type(t) != 6 || !done.add(action.getCOS(t)))
            return;
        PDFDict a = action.dictValue(t);
        // read before the action, which may replace the document
        PDFObj next = new PDFDirectObj(null, a.get("Next").getCOS(t));
        // A missing or non-name /S gives "", which matches no branch; /Next still runs.
        String s = name(a, "S", t);
        if (s.equals("GoTo")) {
            GoToActionHandler.goToDest(t, a.get("D"), context);
        } else if (s.equals("GoToR") || s.equals("Launch")) {
            URL url = fileURL(a, context, t);
            PDFObj dest = new PDFDirectObj(null, a.get("D").getCOS(t));
            // NewWindow counts only when it is of type 1 and true.
            boolean newWindow = a.get("NewWindow").type(t) == 1 && a.get("NewWindow").booleanValue(t);
            // GoToR always opens in the viewer. Launch does so only for a path ending in ".pdf",
            // in any case.
            if (s.equals("GoToR") || url.getPath().toLowerCase().endsWith(".pdf"))
                openPDF(t, URLByteArraySourceSpace.createURLByteArraySource(url), dest, newWindow, context);
            else if (MessageDialog.run(PEUtil.getFrame(context.getRootComponent()),
                                       Util.getDialogString("Action:Title"),
                                       Util.getDialogString("Action:LaunchQuery", url.getPath()),
                                       PEUtil.getString("General:Yes"))
                     && Desktop.isDesktopSupported())
                Desktop.getDesktop().open(new File(url.toURI()));
        } else if (s.equals("URI")) {
            // A malformed URI throws here, and the /Next actions are then not performed.
            URL url = new URL(a.get("URI").stringValue(t));
            if (url.getPath().toLowerCase().endsWith(".pdf"))
                openPDF(t, URLByteArraySourceSpace.createURLByteArraySource(url), null, false, context);
            else if (ReaderPrefs.fBrowser.length() > 0)
                new ProcessBuilder(ReaderPrefs.fBrowser, url.toString()).start();
            else if (Desktop.isDesktopSupported())
                Desktop.getDesktop().browse(url.toURI());
        } else if (s.equals("Named")) {
            UIVerb verb = CommandRegistry.getCommand(context, name(a, "N", t));
            // An unknown or disabled command is skipped without a message.
            if (verb != null && verb.isEnabled(t))
                verb.getTransactor().buildChangesIn(t);
        }
        // /Next is either an array of actions, performed in order, or a single action.
        if (next.type(t) == 7) {
            PDFArray list = next.arrayValue(t);
            for (int i = 0; i < list.size(); i++)
                perform(t, list.get(i).pdfReferenceValue(t), context, done);
        } else if (next.type(t) == 6) {
            perform(t, next.pdfReferenceValue(t), context, done);
        }
    }

    private static String name(PDFDict a, String key, Requester r) throws Exception {
        // "" when the key is missing or is not a name.
        return a.get(key).type(r) == 5 ? a.get(key).nameValue(r) : "";
    }

    /** The file of an action's /F, relative to the document's own place. */
    private static URL fileURL(PDFDict a, AcroViewContext context, Requester r) throws Exception {
        String path = PDFileSpecification.createFS(a.get("F").getCOS(r)).getFile();
        ByteArraySource bas = context.getVByteArraySource().byteArraySourceValue(r);
        URL base = bas == null ? null : bas.getURL();
        // e.g. base file:/docs/a.pdf and path "b.pdf" give file:/docs/b.pdf. Without a source, the
        // path resolves against the working directory.
        return base != null ? new URL(base, path) : new File(path).toURI().toURL();
    }

    /** Opens the PDF in this window, or a new one, and goes to dest there (when it has one). */
    private static void openPDF(Transaction t, ByteArraySource bas, PDFObj dest, boolean newWindow,
                                AcroViewContext context) throws Exception {
        // The new window's context replaces the local one, so dest is applied there.
        if (newWindow)
            context = ViewerFrame.open(t, bas);
        else
            context.setByteArraySource(t, bas);
        // The destination is applied only if it is present and the document's object store has
        // loaded.
        if (dest != null && dest.type(t) != 0 && context.getPDFObjStore(t) != null)
            GoToActionHandler.goToDest(t, dest, context);
    }

    /** What the action does, for the status bar. */
    static String getStatusText(PDFReference action, Dictionary params, Requester r) throws Exception {
        AcroViewContext context = (AcroViewContext) params.get("AcroViewContext");
        if (action.type(r) != 6)
            return "";
        PDFDict a = action.dictValue(r);
        String s = name(a, "S", r);
        if (s.equals("GoTo"))
            return GoToActionHandler.getStatusText(s, a.get("D"), -1, context, r);
        if (s.equals("GoToR") || s.equals("Launch"))
            return Util.getDialogString("Action:" + s,
                                        PDFileSpecification.createFS(a.get("F").getCOS(r)).getFile());
        if (s.equals("URI"))
            return a.get("URI").stringValue(r);
        if (s.equals("Named"))
            return Util.getDialogString("Command:" + name(a, "N", r));
        return "";
    }
}
