/*
 * Shows the context's document outline as an indented AWT list and acts on the chosen entry.
 * change is the observer callback that clears and refills the list. For each list line it also
 * records the outline item's reference, so a selected index maps straight back to its dictionary.
 * A selection hands a transactor to the context's navigation synchronizer, and choose then follows
 * the entry's Dest or runs its A action.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.pe.awt.StrobeContainer;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The bookmarks pane, for the split pane's left panel: the current document's outline entries,
 * indented by depth. Choosing an entry goes to its destination or performs its action.
 */
class BookmarkPane extends Panel implements VObserver, StrobeContainer, ItemListener {
    private AcroViewContext context;
    /**
     * Line i of the list always corresponds to element i of items; the two are cleared and filled
     * together.
     */
    private List list = new List();
    /** The outline item of each line of the list. */
    private Vector items = new Vector();
    /**
     * The strobe observes this pane, and setStrobeActive switches it on or off.
     */
    private VStrobe strobe = new VStrobeAsync(this);

    BookmarkPane(AcroViewContext context) {
        super(new BorderLayout());
        this.context = context;
        add(list, BorderLayout.CENTER);
        list.addItemListener(this);
    }

    public void setStrobeActive(Transaction transaction, boolean active) {
        strobe.setActive(transaction, active);
    }

    /** Lists the outline of the document the context now shows. */
    public void change(Requester r) throws Exception {
        list.removeAll();
        items.removeAllElements();
        // Without an object store the list stays empty.
        PDFObjStore store = context.getPDFObjStore(r);
        if (store == null)
            return;
        PDFDict root = store.getRootDict().pdfReferenceValue(r).dictValue(r);
        // The outline is walked only when Outlines has type code 6.
        if (root.get("Outlines").type(r) == 6)
            addItems(root.get("Outlines").dictValue(r), "", r, new HashSet());
    }

    /**
     * Depth-first walk: each entry is added, then its children indented by four more spaces, then
     * its Next sibling. For example, A with child B gives the lines "A" and "    B". seen.add
     * returns false for a reference already listed, which ends the loop, so a First/Next chain
     * that loops back cannot recurse forever.
     */
    private void addItems(PDFDict parent, String indent, Requester r, Set seen) throws Exception {
        PDFReference item = parent.get("First").type(r) == 6 ? parent.get("First").pdfReferenceValue(r) : null;
        while (item != null && seen.add(item)) {
            PDFDict d = item.dictValue(r);
            // An entry without a string Title still gets an empty line, which keeps list and items
            // aligned.
            list.add(indent + (d.get("Title").type(r) == 4 ? d.get("Title").stringValue(r) : ""));
            items.addElement(item);
            addItems(d, indent + "    ", r, seen);
            item = d.get("Next").type(r) == 6 ? d.get("Next").pdfReferenceValue(r) : null;
        }
    }

    public void itemStateChanged(ItemEvent e) {
        final int index = list.getSelectedIndex();
        // A deselection gives -1, and nothing happens.
        if (index >= 0)
            context.getVNavigationSynchronizer().setTransactor(context, new Transactor() {
                protected void buildChanges(Transaction t) throws Exception {
                    choose(t, index);
                }
            });
    }

    /** Goes to the destination of the entry on line index, or performs its action. */
    void choose(Transaction t, int index) throws Exception {
        PDFDict d = ((PDFReference) items.elementAt(index)).dictValue(t);
        // When an entry has both, Dest takes precedence over A.
        if (d.hasKey("Dest"))
            GoToActionHandler.goToDest(t, d.get("Dest"), context);
        else if (d.get("A").type(t) == 6)
            ActionHandler.performAction(t, d.get("A").pdfReferenceValue(t), context.createActionParamsDictionary(t));
    }
}
