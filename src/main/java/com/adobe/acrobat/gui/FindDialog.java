/*
 * Runs the non-modal Find dialog for one view context. Each context gets its own dialog, created
 * through a registered extension data provider and built once by setup. Pressing the find button,
 * or Enter in the text field, runs a FindTransactor inside a transaction with the dialog as its
 * execution context. That transactor either gathers every match in the document into one
 * selection, or moves from the last match to the next one, wrapping around the document. The
 * session's start point and last match live in value fields, and a latch watches the selection,
 * find string and options, so that an unchanged state continues the session while any change
 * starts a new one. The button's title and enabled state are computed from those same fields, and
 * getFindDialog must be used to obtain the dialog because the other methods rely on the widgets
 * that setup creates.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.pdf.VPageRefByNum;
import com.adobe.acrobat.pdf.VPageTextWordy;
import com.adobe.acrobat.pdf.Wordy;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.pdfobjstore.PDFReference;
import com.adobe.acrobat.pdfobjstore.VPDFReference;
import com.adobe.acrobat.sidecar.AffineTransform;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.awt.StrobeUtils;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.awt.VButton;
import com.adobe.pe.awt.VCheckbox;
import com.adobe.pe.awt.VTextField;
import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.Extension;
import com.adobe.pe.extend.ExtensionDataProvider;
import com.adobe.pe.extend.ProviderNotFoundException;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VLatch;
import com.adobe.pe.notify.VSynchronizer;
import com.adobe.pe.notify.WriteLockException;
import com.adobe.pe.util.PEUtil;
import com.adobe.pe.vtypes.VBoolean;
import com.adobe.pe.vtypes.VInt;
import com.adobe.pe.vtypes.VString;
import com.adobe.util.Assert;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The dialog is its own TransactionExecutionContext, so a running find switches the cursors here
 * and sends its errors to the view context; it also handles the close button, Enter in the text
 * field and the key shortcuts of every control.
 */
public class FindDialog extends BasicDialog implements TransactionExecutionContext,
                                                       ActionListener, KeyListener {
    /**
     * Key used both to register the provider and to look up the dialog stored for a context; the
     * provider refuses any other name.
     */
    private static final String FindDialog_K = "FindDialog";

    // --------------------------------
    // ---- private data members ------
    // --------------------------------

    private static ExtensionDataProvider provider = null;

    /**
     * Guards setup, which getFindDialog calls on every request but which must build the widgets
     * only once.
     */
    private boolean setupDone = false;

    /**
     * Driven by findUIVerb and vFindSynchronizer; its title comes from VFindButtonTitle and
     * switches between Find, Find Next, Find All and Stop.
     */
    private VButton findButton;
    private Button closeButton;
    /**
     * Bound to vFindString for both reading and writing, so typing updates the value that the
     * search and the enabled check read.
     */
    private VTextField findTextField;
    /**
     * Shows "page X of Y" while a search walks the pages; setCurrPageNum(-1, 0) in the finally
     * blocks empties it again.
     */
    private Label xOfYLabel;

    private AcroViewContext context = null;

    /**
     * Created lazily by createFindUIVerb; it carries the find transactor and the computed enabled
     * state of the button.
     */
    private UIVerb findUIVerb;

    /**
     * The text to search for; while it is empty, VGoFindButtonEnabledBoolean keeps the find button
     * disabled.
     */
    private VString vFindString = new VString("");
    /**
     * True only while buildChanges runs, which makes VFindButtonTitle show "Stop".
     */
    private VBoolean vFindHappeningBoolean = new VBoolean(false);

    /**
     * Latched after a successful single find and released by any change to the values that
     * VFindLatch queries; while it is latched, the next press continues the session instead of
     * starting over.
     */
    private VLatch vFindLatch = new VFindLatch();
    /**
     * The find button and the Enter path in actionPerformed both run the find transactor through
     * this one synchronizer.
     */
    private VSynchronizer vFindSynchronizer = new VSynchronizer(true, 4);

    // ---- constraint values ----

    // gap in pixels kept between the selection and the dialog when the dialog is moved
    static final int kFindDialogSelectionMargin = 5;

    // offset meaning "end of page" for Wordy.findString
    private static final int kMaxInt = 1073741823;

    // ---- save state for find again ----

    private VPDFReference vFindSessionStartPageRef = new VPDFReference(null);
    /**
     * Offset on the start page where the session began; together with vFindSessionStartPageRef it
     * marks the point at which a wrapped search stops.
     */
    private VInt        vFindSessionStartOffset   = new VInt(0);
    /**
     * Page of the last match in the session; null means nothing has been found yet, so the next
     * search begins at the session start.
     */
    private VPDFReference vFindSessionLastPageRef = new VPDFReference(null);
    /**
     * Start offset of the last match; the next search resumes one position past it in the search
     * direction.
     */
    private VInt        vFindSessionLastOffset   = new VInt(0);

    /**
     * Whether the current session has found anything. It chooses between the "no more occurrences"
     * and "no occurrences" messages and lets the loop stop on returning to the start point.
     */
    private VBoolean    vAnyOccurrences = new VBoolean(false);

    // an element of context
    FindDialog(AcroViewContext context) {
        // The owner is the frame that holds the context's root component; the final false makes
        // the dialog non-modal, so the document can still be used while it is open.
        super(PEUtil.getFrame(context.getRootComponent()), Util.getDialogString("Find:Title"), false); // not modal
        this.context = context;
        setResizable(false);
    }

    // ---- TransactionExecutionContext interface ----

    public void abortTransaction(Transaction transaction) { }

    // ActionListener implementation: 'enter' in the text field starts a find,
    // anything else closes the dialog.
    public void actionPerformed(ActionEvent event) {
        // The text field fires an action event on Enter; the only other action source registered
        // in setup is the close button.
        if (event.getSource() == findTextField) {
            // select all the contents for easy retyping
            findTextField.selectAll();

            // Hands the find transactor to the synchronizer the find button uses, with this dialog
            // as the execution context, so Enter runs the same find as pressing the button.
            vFindSynchronizer.setTransactor(this, findUIVerb.getTransactor());
        } else {
            // it's the close button
            setVisible(false);
        }
    }

    /**
     * Overrides the base-class hook so that it adds no buttons; setup places the find and close
     * buttons in its own right-hand column.
     */
    protected void arrangeButtons() {
        // we're taking care of buttons ourselves
    }

    // We are a TransactionExecutionContext
    public void beginTransaction(Transaction transaction) {
        // While a find runs, the text field and the dialog show a wait cursor, and the find button
        // keeps the default cursor to match its "Stop" title.
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

        findTextField.setCursor(waitCursor);
        setCursor(waitCursor);
        findButton.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Synchronized and lazy, so the verb, its transactor and its enabled value are created once
     * and shared by every caller.
     */
    private synchronized UIVerb createFindUIVerb() {
        if (findUIVerb == null) {
            // The enabled value is recomputed from vFindString, so the button follows whatever is
            // typed in the field.
            VGoFindButtonEnabledBoolean vGoButtonEnabled = new VGoFindButtonEnabledBoolean();
            Transactor findTransactor = new FindTransactor();
            findUIVerb = new UIVerb();
            findUIVerb.setAttributes(findTransactor, vGoButtonEnabled, null);
        }

        return findUIVerb;
    }

    /**
     * Lays the dialog out with the "Find Next" label on the button so the button is sized for that
     * title whatever label it shows at the moment.
     */
    public void doLayout() {
        // lay out with the "Find Next" title on the button, then restore the current one
        String myLabel = findButton.getLabel();
        findButton.setLabel(Util.getDialogString("Find:FindNext"));
        try {
            // The finally block puts the current label back even if the layout throws.
            super.doLayout();
        } finally {
            findButton.setLabel(myLabel);
        }
    }

    // We are a TransactionExecutionContext
    public void endTransaction(Transaction transaction) {
        // Undoes beginTransaction; the find button was never given the wait cursor, so it needs no
        // reset.
        Cursor defaultCursor = Cursor.getDefaultCursor();

        findTextField.setCursor(defaultCursor);
        setCursor(defaultCursor);
    }

    /**
     * Presses the find button from code, with the same effect as the FindAgain shortcut in
     * keyReleased.
     */
    public void findNext() {
      findButton.perform();
    }

    /**
     * The first lookup for a context makes the provider create a FindDialog; the cast relies on
     * that provider being the one registered under FindDialog_K. Calling setup on every request is
     * harmless because of setupDone.
     */
    public static synchronized FindDialog getFindDialog(AcroViewContext context) {
        // Get this context's FindDialog from the Extension mechanism
        initProvider();

        FindDialog dialog = (FindDialog) context.getExtensionData(FindDialog_K);

        dialog.setup();
        return dialog;
    }

    /**
     * Static and synchronized, so the provider is registered only once even when several contexts
     * ask for their dialog at the same time.
     */
    private static synchronized void initProvider() {

        // Register the data provider for the first time.
        //
        if (provider == null) {
            provider = new ExtensionDataProvider() {
                public Object provide(String name, Extensible context) {
                    // The provider serves only view contexts; any other Extensible fails the
                    // assertion.
                    Assert.notFalse(context instanceof AcroViewContext);
                    AcroViewContext acroViewContext = (AcroViewContext) context;
                    // Only the FindDialog key is served; any other name throws
                    // ProviderNotFoundException.
                    if (name.equals(FindDialog_K))
                        return new FindDialog(acroViewContext);
                    else
                        throw new ProviderNotFoundException(name);
                }
            };
            Extension.registerProvider(FindDialog_K, provider);
        }
    }

    // KeyListener implementation
    public void keyPressed(KeyEvent event) { }
    /**
     * Looks up the command bound to the released key's binding text. Copy runs on the view
     * context, FindAgain presses the find button, Enter presses it from any control except the
     * text field, and Escape hides the dialog; each handled key is consumed.
     */
    public void keyReleased(KeyEvent event) {
        String menuName = (String) CommandRegistry.getKeymaps().get(KeyBindings.getKeybindingText(event));
        if ("EditCopy".equals(menuName) &&
            CommandRegistry.isCommandAllowed("EditCopy")) {
            event.consume();
            try {
                // Any failure of the copy command is swallowed, so a failed copy never reaches the
                // dialog's key handling.
                CommandRegistry.executeCommand(context, "EditCopy");
            }
            catch (Exception e) {} // ignore
        } else if ("FindAgain".equals(menuName)) {
            event.consume();
            findButton.perform();
        } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter in the text field already starts a find through actionPerformed, so pressing
            // the button here as well would run a second find.
            if (event.getSource() != findTextField) {
                event.consume();
                findButton.perform();
            }
        } else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            event.consume();
            setVisible(false);
        }
    }
    public void keyTyped(KeyEvent event) { }

    // TransactionExecutionContext implementation
    public void reportError(Transaction transaction,
                            Throwable exception,
                            boolean updateAborted) {
        // Errors from find transactions go to the view context, which reports them.
        context.reportError(transaction, exception, updateAborted);
    }

    /**
     * pageNum is zero-based and -1 empties the label; for example, pageNum 0 with numPages 12
     * passes 1 and 12 to the "Find:PageXOfY" format.
     */
    void setCurrPageNum(int pageNum, int numPages) {
        if (pageNum == -1) {
            xOfYLabel.setText("");
        }
        else {
            String s = Util.getDialogString("Find:PageXOfY",
                                            new Integer(pageNum+1),
                                            new Integer(numPages));
            xOfYLabel.setText(s);
        }
    }

    /**
     * Builds the whole widget tree once. findButton, findTextField and xOfYLabel stay null until
     * it has run, so the key, cursor and label methods depend on it.
     */
    private synchronized void setup() {
        if (setupDone) {
            return;
        }

        // Layout: prompt, text field and option checkboxes in the center, the page label at the
        // bottom and the buttons on the right, with 5-pixel gaps.
        setLayout(new BorderLayout(5,5));

        // ---- TOP AND MIDDLE TOGETHER ----

            Container topAndMiddle = new Panel();
            topAndMiddle.setLayout(new BorderLayout(5,5));

            // ---- TOP ----

                Container top = new Panel();
                top.setLayout(new BorderLayout());

                Label label = new Label(Util.getDialogString("Find:Prompt"));
                top.add(label, BorderLayout.WEST);

                // Width of 40 columns; the same VString is both source and target, so edits flow
                // straight into vFindString.
                findTextField = new VTextField(null, vFindString, vFindString, 40,
                                                                    true /* limitString */);
                findTextField.addKeyListener(this);
                top.add(findTextField, BorderLayout.CENTER);

            topAndMiddle.add(top, BorderLayout.NORTH);

            // ---- MIDDLE ----
            Container middle = new Panel();
            middle.setLayout(new GridLayout(2,2));
            // Each option checkbox is bound both ways to a ReaderPrefs flag, and each gets this
            // key listener so Enter, Escape and the shortcuts work while it has focus; VFindLatch
            // queries all four flags.
            middle.add(new VCheckbox(Util.getDialogString("Find:MatchCase"),
                                     ReaderPrefs.fMatchCase,
                                     ReaderPrefs.fMatchCase)).addKeyListener(this);

            middle.add(new VCheckbox(Util.getDialogString("Find:WholeWord"),
                                     ReaderPrefs.fFindWholeWord,
                                     ReaderPrefs.fFindWholeWord)).addKeyListener(this);

            // The item listener does nothing and is passed only to the backward-search checkbox.
            ItemListener itemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                }
            };

            middle.add(new VCheckbox(Util.getDialogString("Find:BackSearch"),
                                     ReaderPrefs.fFindBackwards,
                                     ReaderPrefs.fFindBackwards,
                                     itemListener)).addKeyListener(this);

            middle.add(new VCheckbox(Util.getDialogString("Find:FindAll"),
                                     ReaderPrefs.fFindAll,
                                     ReaderPrefs.fFindAll)).addKeyListener(this);

            topAndMiddle.add(middle, BorderLayout.CENTER);

        add(topAndMiddle, BorderLayout.CENTER);

        // ---- XofY ----

            xOfYLabel = new Label();
            // The page label uses an italic 11-point dialog font.
            xOfYLabel.setFont(new Font(Font.DIALOG,Font.ITALIC,11));
            xOfYLabel.setAlignment(Label.CENTER);
        add(xOfYLabel, BorderLayout.SOUTH);

        // ---- BOTTOM ----

            findButton = new VButton(this,
                                     createFindUIVerb(),
                                     new VFindButtonTitle(), // title string
                                     vFindSynchronizer,
                                    /* non-undoable */ true);
            // Keys pressed on the find button reach keyReleased, so Enter on the focused button
            // presses it there.
            findButton.addKeyListener(this);

        // ---- RIGHT ----

            closeButton = new java.awt.Button(Util.getDialogString("Find:Close"));
            closeButton.addKeyListener(this);
            // The close button is stored in the cancel field inherited from BasicDialog.
            cancel = closeButton;

        // ---- ALL OF RIGHT ----

        Container allOfRight = new Panel();

            // Three rows for two buttons leave the bottom cell empty, so each button takes a third
            // of the column's height.
            GridLayout allOfRightLayout = new GridLayout(3,1, 5,5);
            allOfRightLayout.setHgap(5);
            allOfRight.setLayout(allOfRightLayout);
            allOfRight.add(findButton);
            allOfRight.add(closeButton);
        add(allOfRight, BorderLayout.EAST);

        // The close button's action hides the dialog in actionPerformed; the text field's action
        // starts a find there.
        closeButton.addActionListener(this);
        findTextField.addActionListener(this); // find when 'enter' is pressed

        addWindowListener(this);

        // pack sizes the dialog through doLayout, which measures the find button with the "Find
        // Next" label; after that the size is fixed.
        pack();
        setResizable(false);

        setupDone = true;
    }

    /**
     * Activates the dialog's strobes inside the transaction and repaints them, so the computed
     * title and enabled state are current before the dialog appears. It then places the dialog,
     * gives focus to the find button so Enter starts a find, and brings the dialog to the front.
     */
    public void show(Transaction transaction, AcroViewContext context) throws Exception {
        // activate Strobes for this dialog
        StrobeUtils.setAllStrobesActive(transaction, this,
                                true /* repaint after */);
        setVisible(true);
        restoreLocation();

        findButton.requestFocus();
        toFront();
    }

    /**
     * One press of the find button runs buildChanges inside a transaction; its helpers read the
     * page view and the options and update the session fields of the enclosing dialog.
     */
    class FindTransactor extends Transactor {

        protected final void buildChanges(Transaction transaction) throws Exception {
            // mark the find as running so the button shows "Stop"
            vFindHappeningBoolean.setBooleanValue(transaction,true);
            // Notifying the strobes right away makes the button show "Stop" before the search
            // starts.
            transaction.notifyStrobes();

            // The find-all option picks the mode. findAll never touches the session fields or the
            // latch, so the next single find starts a fresh session whenever the latch is not set.
            boolean findAll = ReaderPrefs.fFindAll.booleanValue(transaction);

            if (findAll) {
                findAll(transaction);
            }
            else {
                findOrFindNext(transaction);
            }

            // the find is over
            vFindHappeningBoolean.setBooleanValue(transaction,false);
        }

        // ---- helpers ----

            private void findAll(Transaction transaction) throws Exception
            {
                // Walks every page from first to last and asks each page's word index for
                // successive matches from offset 0 to the end of the page. It adds every match to
                // one selection, installs that selection, moves the dialog off it and reports the
                // number of matches.
                PageView pageView = context.getPageView();
                int numPages = pageView.getNumPages(transaction);
                String findString = vFindString.stringValue(transaction);
                boolean matchCase = ReaderPrefs.fMatchCase.booleanValue(transaction);
                boolean wholeWordsOnly = ReaderPrefs.fFindWholeWord.booleanValue(transaction);
                // addToSelection returns the selection with the match added, so the result has to
                // be assigned back on each match.
                TextSelection selection = TextSelection.getEmptyTextSelection();
                int numMatches = 0;

                try {
                    // Walk through all the pages, wordifying each page
                    // and collecting every match into one selection
                    for (int pageNum = 0; pageNum < numPages; pageNum++) {

                        setCurrPageNum(pageNum, numPages);

                        PDFReference pageRef    = pageView.getPageRef(pageNum, transaction);
                        VPageTextWordy vWordy   = VPageTextWordy.getVPageTextWordy(pageRef);
                        Wordy wordy             = vWordy.wordyValue(transaction);
                        // Every page is searched from its first offset.
                        int dtpsiPosition       = 0;

                        // Run the contents of this page
                        Point wordAtDTPSI = null;
                        while (true) {
                            // Returns null when the page has no more matches; otherwise x is the
                            // match's start offset and y its length.
                            wordAtDTPSI = wordy.findString(findString, dtpsiPosition, kMaxInt,
                                                          wholeWordsOnly, matchCase);
                            if (wordAtDTPSI == null) {
                                break;  // all done with this page
                            } else {

                                // we found one
                                numMatches++;
                                // For example, a match at x=10 with y=4 is added to the selection,
                                // and the next search on this page starts at offset 14.
                                selection = selection.addToSelection(pageView, pageRef,
                                                                     wordAtDTPSI.x, wordAtDTPSI.y,
                                                                     transaction);

                                // continue just after the match (x is the offset, y the length)
                                dtpsiPosition = wordAtDTPSI.x + wordAtDTPSI.y;
                            }
                        }
                    }

                    // The selection is now set in the PageView
                    pageView.setSelection(transaction, selection);
                    // The selection change has to be published before moveDialogIfNecessary reads
                    // it back from the page view.
                    transaction.notifyStrobes();   // Notify Strobes of selection change
                    moveDialogIfNecessary(transaction);

                    String tempString;
                    // When the count is zero the message names the search string; otherwise it
                    // gives the count.
                    if (numMatches == 0) {
                        tempString = Util.getDialogString("Find:NoOccurrences", findString);
                    } else {
                        tempString = Util.getDialogString("Find:NOccurrences", new Integer(numMatches));
                    }

                    MessageDialog md = new MessageDialog(
                                                PEUtil.getFrame(FindDialog.this),
                                                Util.getDialogString("Find:Title"),
                                                tempString);
                    md.runDialog();

                    // Brings the find dialog back above the page view after the message dialog
                    // closes.
                    toFront();
                } finally {
                    // Empties the page label even when the search throws.
                    setCurrPageNum(-1, 0);
                }
            }

            /**
             * Finds the next match from the session's last position in the chosen direction,
             * moving page by page and wrapping around the document. It stops at the first match,
             * at the session's start point, or when the user declines to go on past the last or
             * first page. The session state is saved so that the next press continues from the
             * match just found.
             */
            private void findOrFindNext(Transaction transaction) throws Exception {
                try {
                    PageView pageView = context.getPageView();
                    Selection selection = pageView.getSelection(transaction);
                    // Any selection that is not a text selection is treated as no selection at
                    // all.
                    TextSelection textSel =  (selection instanceof TextSelection) ?
                                                (TextSelection)selection :
                                                null;

                    boolean matchCase   = ReaderPrefs.fMatchCase.booleanValue(transaction);
                    boolean wholeWordsOnly = ReaderPrefs.fFindWholeWord.booleanValue(transaction);
                    boolean forward     = !ReaderPrefs.fFindBackwards.booleanValue(transaction);

                    // A new session starts when something has released the latch since the last
                    // find, or when the previous session ended by clearing its start page.
                    boolean findUnconditionally = // findUnconditionally means NOT findNext
                                !vFindLatch.isLatched(transaction)  ||
                                vFindSessionStartPageRef.pdfReferenceValue(transaction) == null;

                    int numPages = pageView.getNumPages(transaction);
                    String findString = vFindString.stringValue(transaction);

                    // cleared only when the user declines to continue the search
                    boolean foundIt = true;

                    // A new session starts at the page holding the selection, or at the
                    // visible pages if there's no text selection
                    if (findUnconditionally) {
                        // For example, a selection starting at offset 20 gives a start offset of
                        // 21 when searching forward and 19 when searching backward.
                        PDFReference startPageRef = getStartPage(pageView, textSel,
                                                                forward, transaction);
                        int startOffset =   getStartOffset(startPageRef, textSel,
                                                                forward, transaction);

                        vFindSessionStartPageRef.setReferenceValue(transaction, startPageRef);
                        vFindSessionStartOffset.setIntValue(transaction, startOffset);

                        // nothing found yet in this session
                        vFindSessionLastPageRef.setReferenceValue(transaction, null);

                        // for output to the user
                        vAnyOccurrences.setBooleanValue(transaction, false);
                    }

                    PDFReference startPageRef   = vFindSessionStartPageRef.pdfReferenceValue(transaction);
                    int startOffset        = vFindSessionStartOffset.intValue(transaction);

                    // Either we're continuing just past the last match, or else it's a new start
                    PDFReference lastPageRef = vFindSessionLastPageRef.pdfReferenceValue(transaction);
                    int lastWordDTPSI;
                    // On the first search of a session the range starts at the session start;
                    // after that it resumes one past the last match, so a match at 30 resumes at
                    // 31 forward or 29 backward.
                    if (lastPageRef == null) {
                        lastPageRef = startPageRef;
                        lastWordDTPSI = startOffset;
                    } else {
                        lastWordDTPSI = vFindSessionLastOffset.intValue(transaction) +
                                                            (forward ? +1 : -1);
                    }

                    // wordPastDTPSI is the other end of the range searched on the current page
                    int wordPastDTPSI;
                    // Pages are compared by reference identity here and throughout the loop. On
                    // the start page, a resume point already past the start offset (below it
                    // forward, above it backward) means the search has wrapped, so the range ends
                    // at the start offset.
                    if (lastPageRef == startPageRef) {
                        if (forward) {
                            if (lastWordDTPSI < startOffset) {
                                // we've wrapped around: stop at the start position
                                wordPastDTPSI = startOffset;
                            }
                            else {
                                wordPastDTPSI = kMaxInt;
                            }
                        } else {
                            if (lastWordDTPSI > startOffset) {
                                // we've wrapped around: stop at the start position
                                wordPastDTPSI = startOffset;
                            }
                            else {
                                wordPastDTPSI = Math.min(0, startOffset - 1);
                            }
                        }
                    } else {
                        // Any other page is searched across its whole range: up to kMaxInt going
                        // forward, down to 0 going backward.
                        wordPastDTPSI = forward ? kMaxInt : 0;
                    }

                    // Each pass searches one page range, then either ends the session or moves to
                    // the neighboring page with a new range.
                    while (true) {
                        Point foundWordAt = null;

                        int pageNum =   pageView.getPageNum(lastPageRef, transaction);
                        setCurrPageNum(pageNum, numPages);

                        // back at the start position after having found something:
                        // don't search again, just let the end check stop the session
                        if (lastPageRef == startPageRef &&
                             lastWordDTPSI   == startOffset      &&
                             vAnyOccurrences.booleanValue(transaction))
                        {
                            // Having come back to the exact start point after finding matches, the
                            // search is skipped and the bound is set one step before the start.
                            // For example, a start offset of 21 going forward gives a bound of 20,
                            // and the end check below sees 20 <= 21 and ends the session.
                            wordPastDTPSI = lastWordDTPSI + (forward ? -1 : +1);
                        }
                        else
                        {
                            Wordy wordy     = VPageTextWordy.getVPageTextWordy(lastPageRef).wordyValue(transaction);
                            // No direction flag is passed; a backward search gives a start offset
                            // above its end offset.
                            foundWordAt = wordy.findString(findString, lastWordDTPSI, wordPastDTPSI,
                                                          wholeWordsOnly, matchCase);
                        }

                        // A match ends the loop. It is recorded as the session's last match,
                        // selected, scrolled into view and uncovered by moving the dialog.
                        if (foundWordAt != null) {
                            int foundWordLocation = foundWordAt.x; // the found location of the string

                            // We found one!  Remember where, for find next
                            vFindSessionLastPageRef.setReferenceValue(transaction, lastPageRef);
                            vFindSessionLastOffset.setIntValue(transaction, foundWordLocation);
                            vAnyOccurrences.setBooleanValue(transaction, true);

                            // select it
                            TextSelection textSelection =   new TextSelection(pageView, lastPageRef,
                                                                              foundWordLocation, foundWordAt.y);
                            pageView.setSelection(transaction, textSelection);

                            // and scroll it into view
                            FloatRect selectionRect = textSelection.getBBoxForPage(lastPageRef, transaction);
                            // The match was just selected on this very page, so its bounding box
                            // must exist.
                            Assert.notFalse(selectionRect != null);
                            pageView.scrollToPageSpaceRect(transaction,
                                                           pageView.getPageNum(lastPageRef, transaction),
                                                           selectionRect, false);
                            moveDialogIfNecessary(transaction);
                            break; // out of the while loop
                        }

                        // The neighboring page wraps around: with 12 pages, forward goes from page
                        // 11 to 0, and backward goes from 0 to 11.
                        int nextPage;
                        if (forward) {
                            nextPage = (pageNum+1) % numPages;
                        } else {
                            if (pageNum == 0) {
                                nextPage = numPages-1;
                            } else {
                                nextPage = pageNum-1;
                            }
                        }

                        PDFReference nextPageRef = pageView.getPageRef(nextPage, transaction);

                        // Are we back at the start position?
                        boolean endOfString = false;
                        // On the start page, a range that reached the start offset means the whole
                        // document has been searched.
                        if (lastPageRef == startPageRef) {
                            if (forward && (wordPastDTPSI <= startOffset)) {
                                endOfString = true;
                            } else if (!forward && (wordPastDTPSI >= startOffset)) {
                                endOfString = true;
                            }
                        }
                        // The session also ends when the next page is the start page and the
                        // session began at that page's outer edge (0 going forward, kMaxInt going
                        // backward), because that page has nothing left to search.
                        if (!endOfString &&
                            nextPageRef == startPageRef &&
                            startOffset == (forward ? 0 : kMaxInt)) {
                            endOfString = true;
                        }

                        if (endOfString == false) {
                            // Should we prompt "do you want to continue the find from the other end?"
                            boolean charpageBoundaryCrossed = false;

                            // Moving from the last page to the first (forward) or from the first
                            // page to the last (backward) means wrapping, and the user is asked
                            // whether to continue from the other end.
                            if (forward && nextPage == 0 &&
                                (startPageRef != nextPageRef || startOffset != 0)) {
                                charpageBoundaryCrossed = true;
                            } else if (!forward && nextPage == numPages-1 &&
                                (startPageRef != nextPageRef || startOffset != kMaxInt)) {
                                charpageBoundaryCrossed = true;
                            }

                            if (charpageBoundaryCrossed) {
                                MessageDialog md = new MessageDialog(PEUtil.getFrame(FindDialog.this),
                                                            Util.getDialogString("Find:Title"),
                                                            getContinuationQueryString(transaction, findString),
                                                            PEUtil.getString("General:Yes"),
                                                            PEUtil.getString("General:No"));

                                // A "No" answer leaves foundIt false, so the latch is not set and
                                // the next press starts a new session.
                                int response = md.runDialog();
                                toFront();
                                if (response == 1) {
                                    // they chose "no"
                                    foundIt = false;
                                    break; // out of the larger while loop
                                }
                            }
                        }

                        if (endOfString) {
                            // searched all the way around: end the session
                            vFindSessionStartPageRef.setReferenceValue(transaction, null);
                            // The message depends on whether this session found anything before it
                            // ran out.
                            String s = getNoOccurrencesString(transaction, findString);

                            MessageDialog md = new MessageDialog(
                                                                PEUtil.getFrame(FindDialog.this),
                                                                Util.getDialogString("Find:Title"),
                                                                s);
                            md.runDialog();
                            toFront();
                            break;
                        } else {
                            // advance around, we've got more pages to find string on
                            lastPageRef = nextPageRef;

                            // The new page is searched from its outer edge in the search
                            // direction.
                            lastWordDTPSI = forward ? 0
                                                    : kMaxInt;

                            // back on the start page: stop just before the start position
                            if (lastPageRef == startPageRef) {
                                // On returning to the start page, the search stops one step before
                                // the start offset; for example, a start offset of 21 going
                                // forward gives a range from 0 to 20.
                                if (forward) {
                                    if (lastWordDTPSI < startOffset) {
                                        wordPastDTPSI = startOffset + (forward ? -1 : +1);
                                        continue;
                                    }
                                } else {
                                    if (lastWordDTPSI > startOffset) {
                                        wordPastDTPSI = startOffset + (forward ? -1 : +1);
                                        continue;
                                    }
                                }
                            }

                            // Any page other than the start page gets its full range.
                            wordPastDTPSI = forward ? kMaxInt : 0;
                            continue;
                        }
                    }

                    // Latch the session so the next press is a find next; any change to
                    // the selection, the find string or the options resets the latch.
                    if (foundIt) {
                        // Latching here, after setSelection, makes the selection this find just
                        // made part of the latched state, so the next press continues from it.
                        vFindLatch.latch(transaction);
                    }
                } finally {
                    // the find is done
                    setCurrPageNum(-1, 0);
                }
            }

            /**
             * Builds the wrap question by appending the direction's continue phrase to the same
             * no-occurrence message used at the end of a session.
             */
            private String getContinuationQueryString(Requester requester, String findString)
                    throws Exception
            {
                String plainString = getNoOccurrencesString(requester, findString);
                String widgetString = null;
                if (ReaderPrefs.fFindBackwards.booleanValue(requester)) {
                    widgetString = Util.getDialogString("Find:ContinueBackward");
                } else {
                    widgetString = Util.getDialogString("Find:ContinueForward");
                }

                return plainString + widgetString;
            }

            /**
             * The wording depends on vAnyOccurrences: "no more occurrences" once the session has
             * found a match, otherwise "no occurrences".
             */
            private String getNoOccurrencesString(Requester requester, String findString)
                    throws Exception {
                String tempString = null;
                final boolean anyOccurrences = vAnyOccurrences.booleanValue(requester);
                if (anyOccurrences) {
                    tempString = Util.getDialogString("Find:NoMoreOccurrences", findString);
                } else {
                    tempString = Util.getDialogString("Find:NoOccurrences", findString);
                }

                return tempString;
            }

            /**
             * Without a text selection the search starts at the page's outer edge: 0 going
             * forward, kMaxInt going backward. With a selection it starts one position past the
             * selection's start on startPageRef, in the search direction.
             */
            private int getStartOffset(PDFReference startPageRef, TextSelection textSel,
                                       boolean forward,
                                       Requester requester) throws Exception {
                if (textSel == null) {
                    if (forward) { // forward search -- start at the beginning
                        return 0;
                    } else { // start at the end
                        return kMaxInt;
                    }
                } else {
                    int selectionStart = textSel.getSelectionStart(startPageRef);
                    if (forward) {
                        return selectionStart+1;
                    } else {
                        return selectionStart-1;
                    }
                }
            }

            /**
             * Picks the start page from the pages currently visible. Going forward it takes the
             * highest visible page the selection covers, going backward the lowest; with no such
             * page it takes the first visible page going forward or the last going backward.
             */
            private PDFReference getStartPage(PageView pageView, TextSelection textSel, boolean forward,
                                      Requester requester) throws Exception {
                PDFObjStore pdfObjStore = pageView.getPDFObjStore(requester);
                int topLeftPageNum = pageView.getTopLeftPage(requester);
                int galleyRows = pageView.getNumRows(requester);
                int galleyCols = pageView.getNumColumns(requester);
                int nPages = pageView.getNumPages(requester);

                // the range of visible pages
                int pageNum = Math.max(0, topLeftPageNum);
                // For example, top-left page 4 with 2 rows and 2 columns gives pages 4 to 7, or
                // pages 4 to 5 when the document has only 6 pages.
                int bottomPageNum = Math.min(nPages-1, topLeftPageNum + galleyRows*galleyCols - 1);

                if (textSel != null) {
                    // find a visible page the selection is on
                    int i;
                    if (forward)
                    {
                        i=bottomPageNum;
                        for (; i >= pageNum; --i) {
                            PDFReference pageRef = VPageRefByNum.getVPageRefByNum(pdfObjStore, i)
                                                                .pdfReferenceValue(requester);
                            if (textSel.includesPage(pageRef)) {
                                return pageRef; // stop right here
                            }
                        }
                    }
                    else
                    {
                        i=pageNum;
                        for (; i <= bottomPageNum; ++i) {
                            PDFReference pageRef = VPageRefByNum.getVPageRefByNum(pdfObjStore, i)
                                                                .pdfReferenceValue(requester);
                            if (textSel.includesPage(pageRef)) {
                                return pageRef; // stop right here
                            }
                        }
                    }
                }

                // selection is null, or the selection is on none of the galley pages
                int contextNum = forward ? pageNum : bottomPageNum;
                return VPageRefByNum.getVPageRefByNum(pdfObjStore, contextNum).pdfReferenceValue(requester);
            }

            // moves the dialog above or below the selection if it covers the selection
            private void moveDialogIfNecessary(Requester requester) throws Exception {
                // The selection can only be measured against a page view that has a display
                // component.
                PageView pageView = context.getPageView();
                Component pageViewComponent = pageView.getDisplayComponent();
                if (pageViewComponent == null) {
                    return;
                }

                Selection selInPageView = pageView.getSelection(requester);

                // Only text selections have per-page boxes to avoid.
                if (selInPageView == null    ||
                        !(selInPageView instanceof TextSelection)) {
                    return;
                }

                Rectangle bigUnion = null;

                TextSelection textSel = (TextSelection) selInPageView;
                int numPages = pageView.getNumPages(requester);

                // union, in galley coords, the selection rects of all visible pages
                Rectangle visibleCells = pageView.getVisiblePagesRectangle(requester);
                int topLeft = pageView.getTopLeftPage(requester);
                int numColumns = pageView.getNumColumns(requester);

                // visibleCells counts galley cells in rows and columns; for example, top-left page
                // 4 with 2 columns maps row 1, column 0 to page 6.
                for (int row = visibleCells.y ; row < visibleCells.y+visibleCells.height ; row++) {
                    for (int col = visibleCells.x; col < visibleCells.x+visibleCells.width ; col++) {
                        int pageNum = topLeft + (row*numColumns) + col;
                        // Cells past either end of the document hold no page.
                        if (pageNum < 0 || pageNum >= numPages ) {
                            continue;
                        }

                        PDFReference nthPageRef = pageView.getPageRef(pageNum, requester);
                        // Null when the selection does not touch this page.
                        FloatRect selectionRectOfPageS = textSel.getBBoxForPage(nthPageRef, requester);

                        if (selectionRectOfPageS != null) {
                            // Maps the page-space box into galley coordinates so that boxes from
                            // different pages can be joined into one union.
                            AffineTransform t_doc_from_page = pageView.getGalleyTransform(pageNum, requester);
                            Assert.notFalse(t_doc_from_page != null);

                            // The transformed box is widened to the smallest integer rectangle
                            // that holds it before the union.
                            Rectangle galleyRectOfPage = selectionRectOfPageS.transformRect(t_doc_from_page)
                                                                                .toEnclosingRect();

                            // add all these rects together
                            if (bigUnion == null) {
                                bigUnion = new Rectangle(galleyRectOfPage);
                            } else {
                                bigUnion = galleyRectOfPage.union(bigUnion);
                            }
                        }
                    }
                }

                if (bigUnion == null) { // nothing visible, or nothing there at all
                    return;
                }

                Rectangle aperture = pageView.getAperture(requester);

                // bigUnion and the aperture share galley coordinates; a selection wholly outside
                // the aperture is off screen and leaves the dialog where it is.
                if (!bigUnion.intersects(aperture)) {
                    return;
                }

                // the visible part of the selection, in display component coords
                Rectangle visibleSelection = bigUnion.intersection(aperture);
                // Subtracting the aperture origin turns the visible part into coordinates local to
                // the display component.
                visibleSelection.translate(-aperture.x, -aperture.y);

                // now global
                Rectangle globalSelection = Util.localToGlobal(pageViewComponent, visibleSelection);
                // getBounds gives the dialog's place in the same global coordinates as the
                // converted selection, so the two can be tested for overlap.
                Rectangle dialogRect = getBounds();

                if (!dialogRect.intersects(globalSelection)) {
                    return; // nothing to do
                }

                // The screen size limits how far down the dialog may be moved.
                Rectangle screenRect = new Rectangle(getToolkit().getScreenSize());

                int selectionCenterY = globalSelection.y + globalSelection.height/2;
                int dialogCenterY = dialogRect.y + dialogRect.height/2;

                // For example, a selection at y=300 with height 20 and a dialog 150 tall give upY
                // = 300-5-150 = 145 and downY = 300+20+5 = 325.
                int upY = globalSelection.y - kFindDialogSelectionMargin - dialogRect.height;
                int downY = globalSelection.y + globalSelection.height + kFindDialogSelectionMargin;

                // if one side doesn't fit on the screen, use the other; give up if neither fits
                if (upY < 0) {
                    // If the above position is off the top of the screen, the below position is
                    // used; if that one also runs off the bottom, the dialog stays where it is.
                    if (downY > screenRect.height - dialogRect.height) {
                        return;
                    }
                    upY = downY;
                } else if (downY > screenRect.height - dialogRect.height) {
                    downY = upY;
                }

                // go above a selection below the dialog's center, below otherwise
                int y_new;
                // A selection whose center is below the dialog's center sends the dialog above it;
                // otherwise the dialog goes below. Only the vertical position changes.
                if (selectionCenterY > dialogCenterY) {
                    y_new = upY;
                } else {
                    y_new = downY;
                }

                Rectangle gD_new = new Rectangle(dialogRect);
                gD_new.y = y_new;
                setBounds(gD_new);
           }
    }

    // ----------------------------------------------------------------
    // Strobes
    // ----------------------------------------------------------------

    class VFindButtonTitle extends VString {
        /**
         * Order of priority: "Stop" while a find runs, then "Find All" when that option is on,
         * then "Find Next" while the latch holds and the session still has a start page, otherwise
         * "Find".
         */
        protected final String computeString(Requester requester)  throws Exception {
            if (vFindHappeningBoolean.booleanValue(requester)) {
                return Util.getDialogString("Find:Stop");
            } else if (ReaderPrefs.fFindAll.booleanValue(requester)) {
                return Util.getDialogString("Find:FindAll");
            } else if (vFindLatch.isLatched(requester) &&
                vFindSessionStartPageRef.pdfReferenceValue(requester) != null) {
                return Util.getDialogString("Find:FindNext");
            } else {
                return Util.getDialogString("Find:Find");
            }
        }
    }

    // ---- VGoFindButtonEnabledBoolean ----

        class VGoFindButtonEnabledBoolean extends VBoolean {
            /**
             * Disabled for a null or empty find string.
             */
            protected final boolean computeBoolean(Requester requester) throws Exception {
                String findString = vFindString.stringValue(requester);
                return !(findString==null || findString.equals(""));
            }
        }

    // ----LATCH----

        class VFindLatch extends VLatch {
            /**
             * Lists every value a single find depends on: the page view's selection, the find
             * string and all four option flags, including find-all. A change to any of them
             * releases the latch.
             */
            protected final void computeLatches(Requester requester) throws WriteLockException {
                query(context.getPageView().getVSelection(), requester);
                query(vFindString, requester);
                query(ReaderPrefs.fFindWholeWord, requester);
                query(ReaderPrefs.fFindBackwards, requester);
                query(ReaderPrefs.fMatchCase, requester);
                query(ReaderPrefs.fFindAll, requester);
            }
        }
}
