/*
 * Holds the state of one document viewer: the current PDF object store inside a VPDFObjStore, plus
 * the page view, tool, table-of-contents size, status text provider and full-screen verb that
 * commonInit creates. Each constructor runs commonInit first. When given a byte source, URL or
 * store, it then installs the document through setPDFObjStore, which applies the document's page
 * layout, page mode and open action. Permission checks read the store's permission object, and
 * getPermission and setByteArraySource may prompt for owner or open passwords. Nested transactions
 * share a counter that shows a wait cursor on the root component, and errors to display are queued
 * for a background thread that shows them as alerts.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.bytearray.VByteArray;
import com.adobe.acrobat.file.ByteArraySource;
import com.adobe.acrobat.file.URLByteArraySourceSpace;
import com.adobe.acrobat.file.VByteArraySource;
import com.adobe.acrobat.pdfobjstore.PDFDict;
import com.adobe.acrobat.pdfobjstore.PDFObj;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.pdfobjstore.VPDFObjStore;
import com.adobe.acrobat.pdfobjstore.security.PDFObjStorePerms;
import com.adobe.acrobat.pdfobjstore.security.SecurityHandler;
import com.adobe.acrobat.pdfobjstore.security.VPDFObjStorePerms;
import com.adobe.acrobat.util.Log;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.StatusTextProvider;
import com.adobe.pe.awt.VDimension;
import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.ExtensibleProxy;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VSynchronizer;
import com.adobe.pe.notify.WriteLockException;
import com.adobe.pe.util.PEUtil;
import com.adobe.pe.vtypes.VObject;
import com.adobe.pe.vtypes.VString;

import java.awt.Component;
import java.awt.Cursor;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * the core viewing context. It includes document storage and various obigatory
 * sub-contexts.  Highlights are:
 *
 * <ul>
 * <li> Serves as the <code>Extensible</code> for the viewing context.
 * <li> Serves as a holding place for the {@link PDFObjStore}.
 * <li> Maintains various centralized Virtual resources.
 * </ul>
 */

public class AcroViewContext implements Extensible, TransactionExecutionContext {
	private ModalDialogManager	modalDialogManager = new ModalDialogManager();

	/**
	 * Errors waiting to be shown; the same Vector is also the lock the display thread holds while
	 * it decides whether to exit.
	 */
	Vector errorQueue = new Vector();
	/**
	 * The thread draining errorQueue, or null when none runs; the thread sets it back to null
	 * itself when it finds the queue empty.
	 */
	Thread errorThread = null;

	private VSynchronizer	vNavigationSynchronizer;
	private VString			statusVString;
	private ExtensibleProxy	exProxy = null;
	/**
	 * Derived from vStore, so it always reflects whichever store is current; see VPDFObjStoreBASS.
	 */
	private VByteArraySource vPDFObjStoreBASS = new VPDFObjStoreBASS();

	private static final String OpenAction_K = "OpenAction";
	private static final String PageMode_K = "PageMode";
	private static final String PageLayout_K = "PageLayout";
	private static final String UseNone_K = "UseNone";
	private static final String UseOutlines_K = "UseOutlines";
	private static final String UseThumbs_K = "UseThumbs";
	private static final String FullScreen_K = "FullScreen";

	private VDimension				vTocDimension;
	private PageView				pv;
	private VObject					vPasswordHash;
	private VPDFObjStore			vStore;
	private VTool					vTool;
	private VStatusTextProvider		vStatusTextProvider;
	private Component				rootComponent;
	/**
	 * The cursor saved by the outermost beginTransaction and put back by the matching
	 * endTransaction; null means the default cursor is restored.
	 */
	private Cursor					rootCursor = null;
	/**
	 * Depth of nested transactions; only the steps from 0 to 1 and from 1 back to 0 touch the
	 * cursor.
	 */
	private int						rootCursorCount = 0;
	private FullScreenVerb			fullScreenVerb;

	/**
	 * Creates a context with no document; vStore holds null until setPDFObjStore or
	 * setByteArraySource installs one.
	 */
	public AcroViewContext(Transaction transaction) throws Exception
	{
		vPasswordHash		= new VObject(null);
		vStore				= new VPDFObjStore(null);
		commonInit(transaction);
	}

	/**
	 * Opens the byte source as the current document without prompting for a password, unlike
	 * setByteArraySource.
	 */
	public AcroViewContext(Transaction transaction, ByteArraySource bas) throws Exception {
		VByteArray isBA = (new VByteArraySource(bas)).getVByteArray();

		vStore				= new VPDFObjStore(null);

		commonInit(transaction);
		// made after commonInit, so the store gets the context's password holder
		PDFObjStore store = new PDFObjStore(isBA, vPasswordHash);
		setPDFObjStore(transaction, store);
	}

	/**
	 * Installs a store that was already built; the store keeps whatever password holder it was
	 * created with.
	 */
	public AcroViewContext(Transaction transaction, PDFObjStore store) throws Exception {
		vStore				= new VPDFObjStore(null);
		vPasswordHash		= new VObject(null);

		commonInit(transaction);

		setPDFObjStore(transaction, store);
	}

	/**
	 * Fetches the document through a URL-backed byte source, then opens it the same way as the
	 * byte-source constructor.
	 */
	public AcroViewContext(Transaction transaction, URL url) throws Exception {

		ByteArraySource bas = URLByteArraySourceSpace.createURLByteArraySource(url);
		VByteArray isBA = (new VByteArraySource(bas)).getVByteArray();
		vStore				= new VPDFObjStore(null);

		commonInit(transaction);

		PDFObjStore store = new PDFObjStore(isBA, vPasswordHash);
		setPDFObjStore(transaction, store);
	}

	public void abortTransaction(Transaction transaction)
	{
	}

	/**
	 * imeplements the <code>TransactionExecutionContext</code> interface
	 *
	 * <p> Sets the root cursor to the wait cursor (typically an hour glass of
	 * some sort).
	 */

	public void beginTransaction(Transaction transaction)
	{
		// Post-increment test: only the outermost transaction saves the cursor and shows the wait
		// cursor, so two nested begins set it once.
		if (rootCursorCount++ == 0)
		{
			rootCursor = null;
			if (rootComponent != null)
			{
				rootCursor = rootComponent.getCursor();
				rootComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
	}

	/**
	 * Must run before setPDFObjStore, which uses pv, vTocDimension and fullScreenVerb; it also
	 * registers this context's commands.
	 */
	private void commonInit(Transaction transaction) throws Exception {
		fullScreenVerb = new FullScreenVerb(this);
		vTocDimension		= new VDimension(0,0);
		// Replaces any holder a constructor assigned earlier, so stores built after commonInit
		// share this one.
		vPasswordHash		= new VObject(null);
		pv					= new PageView(this,transaction);
		vTool				= new VTool(HandTool.getHandTool());
		vStatusTextProvider = new VStatusTextProvider(null);
		vNavigationSynchronizer = new VSynchronizer(true,true);

		CommandRegistry.registerAllCommands(this);
	}

 	/**
	 * is like hasPermission but also returns true when an owner password could
	 * grant the permission. Never asks the user for a password.
 	 * If no document is open, returns false.
 	 */

    public boolean couldGetPermission(Requester requester, String key) throws Exception {
        boolean hasPerm;
		hasPerm = false;
		PDFObjStore store = vStore.pdfObjStoreValue(requester);
		if (store!=null) {
			PDFObjStorePerms storePerms = store.getVPDFObjStorePerms().peObjStorePermsValue(requester);
			hasPerm = storePerms.get(key);
			// Any document with an owner password counts as able to grant the key, whatever the
			// key, because the owner password could be asked for later.
			if (!hasPerm && storePerms.haveOwner()) {
				hasPerm = true;
			}
		}
        return hasPerm;
    }

 	/**
 	 * @param requester a dependence.
	 * @return dictionary of action parameters
 	 */

	public Dictionary createActionParamsDictionary(Requester requester) throws Exception {
    	// Needs an open document, because a Hashtable rejects a null value such as the store
    	// returned when none is open.
    	Hashtable d = new Hashtable();
    	d.put("AcroViewContext", this);
		d.put("PDFObjStore",this.getPDFObjStore(requester));
		return d;
	}


	/**
	 * imeplements the <code>TransactionExecutionContext</code> interface
	 *
	 * <p> Sets the root cursor.
	 *
	 */

	public void endTransaction(Transaction transaction)
	{
		// Pre-decrement pairs with beginTransaction, so only the last end restores the cursor;
		// with begin, begin, end, end, the restore happens on the second end.
		if (--rootCursorCount == 0 && rootComponent != null)
		{
			if (rootCursor == null)
				rootComponent.setCursor(Cursor.getDefaultCursor());
			else
				rootComponent.setCursor(rootCursor);
		}
	}

	// ExtensionDataProvider Implementation

	public boolean extensionDataIsAvailable(String key)
	{
		// Returns false until getExtensionData has created the proxy at least once.
		return exProxy==null ? false : exProxy.extensionDataExistsFor(key);
	}

	public Object getExtensionData(String key)
	{
		if (exProxy==null)
			exProxy = new ExtensibleProxy(this);
		return exProxy.getExtensionDataFor(key);
	}

	public FullScreenVerb getFullScreenVerb() {
		return fullScreenVerb;
	}

	public PDFObjStore getPDFObjStore(Requester requester) throws Exception {
		return vStore.pdfObjStoreValue(requester);
	}

	public PageView getPageView() {
		return pv;
	}

	/**
	 * This is the one *the* method to ask for permission!  This method will
	 * pester the user for a password (using a dialog) if it needs to to perhaps
	 * get permission.
	 */

    public boolean getPermission(Transaction transaction, String key) throws Exception {
        boolean hasPerm;
		PDFObjStore		store = vStore.pdfObjStoreValue(transaction);
		PDFObjStorePerms storePerms = store.getVPDFObjStorePerms().peObjStorePermsValue(transaction);
		hasPerm = storePerms.get(key);
		// Only an owner password can widen the permissions, so a document without one returns the
		// stored answer directly.
		if (!hasPerm && storePerms.haveOwner()) {
			String dt = SecurityHandler.getEncryptionMethod(store).stringValue(transaction);
			Object pwh;
			// Prompts again until a password's computed permissions include the key; a cancelled
			// dialog gives a null hash and leaves hasPerm false.
			do {
				pwh = PasswordDialog.getPasswordHash(PEUtil.getFrame(rootComponent), dt, "Pass:Owner");
				if (pwh == null) break;
				storePerms = SecurityHandler.computePerms(dt, pwh, store, transaction);
				hasPerm = storePerms.get(key);
			} while (!hasPerm);
			// Only a hash that granted the key is written to the store's password holder; a
			// cancellation leaves the holder unchanged.
			if (hasPerm) store.getVPasswordHash().setObjectValue(transaction, pwh);
		}
        return hasPerm;
    }

	public Component getRootComponent() {
		return rootComponent;
	}

	/**
	 * Returns the status string supplied by the current
	 * <code>StatusTextProvider</code>.
	 * @see com.adobe.pe.awt.StatusTextProvider
	 */

	public VString getStatusVString() {
		if (statusVString==null)
			statusVString = new VStatusString();
		return statusVString;
	}

	public VDimension getTocDimension() {
		return vTocDimension;
	}

	public VByteArraySource getVByteArraySource() {
		return vPDFObjStoreBASS;
	}

	public VSynchronizer getVNavigationSynchronizer() {
		return vNavigationSynchronizer;
	}

	public VPDFObjStore getVPDFObjStore() {
		return vStore;
	}

	public VTool getVTool() {
		return vTool;
	}

	/**
	 * Returns whether the current document grants the permission, without
	 * asking the user for a password.
 	 * If no document is open, returns false.
 	 */

    public boolean hasPermission(Requester requester, String key) throws Exception {
		boolean result = false;
		PDFObjStore store = vStore.pdfObjStoreValue(requester);
		if(store != null) {
			PDFObjStorePerms perms = store.getVPDFObjStorePerms().peObjStorePermsValue(requester);
			result = perms.get(key);
		}
		return result;
    }

	public void hideTOC(Transaction transaction) throws Exception {
		// A zero width means the TOC is hidden, so this does nothing when it is already closed;
		// the panel size after closing is recorded for showTOC's width check.
		if (vTocDimension.dimensionValue(transaction).width != 0) {
			SplitPane sp = VSplitPane.getVSplitPane(this).splitPaneValue(transaction);
			sp.closeLeftPane();
			vTocDimension.setDimensionValue(transaction, sp.getLeftPanel().getSize());
		}
	}

	public void reportError(Transaction transaction, Throwable e, boolean suppressDisplay) {
        // These exceptions are dropped without logging or display.
        if (e instanceof WriteLockException || e instanceof InterruptedException || e instanceof InterruptedIOException)
        	return;
        Log.clog("AcroViewContext.reportError("+suppressDisplay+"): "+e);
        Log.logStackTrace(e);

		if (suppressDisplay) return;

    	// The same exception object reported twice before the thread drains the queue is shown
    	// only once.
    	if (!errorQueue.contains(e))
			errorQueue.addElement(e);
		// Starts a display thread only when none is running; a running thread picks up the newly
		// queued error on its next pass.
		if (errorThread==null) {
			errorThread = new Thread("AcroViewContext Error Dialog Display Thread") {
				public void run() {
					for (;;) {
						Object p[];
						synchronized (errorQueue) {
							// Cleared under the lock, so an error queued after this check starts a
							// new display thread.
							if (errorQueue.size() == 0) {
								errorThread = null;
								break;
							}
							// Copies and empties the queue under the lock, so the alerts below run
							// without holding it and new errors can be queued meanwhile.
							p = errorQueue.toArray();
							errorQueue.setSize(0);
						}

						for (int i=0; i<p.length; i++) {
							Throwable te = (Throwable) p[i];
							// A plug-in set to suppress message boxes only logs the error.
							if (AcroPlugInContext.isPlugIn && AcroPlugInContext.suppressMessageBox)
								Log.clog("AcroViewContext.reportError(): "+te);
							else {
							    String msg = te.getLocalizedMessage();
							    // If both messages are null, string concatenation shows the text
							    // null after the class name.
							    if(msg == null)
							        msg = te.getMessage();
								GUIUtil.alert(te.getClass().getName()+":\n"+msg);
								Log.logStackTrace(te);
							}
						}

					}
				}
			};
			errorThread.start();
		}
	}

	public void retireStatusTextProvider(Transaction transaction, StatusTextProvider e) throws Exception {
		// Identity check: a provider that has already been replaced cannot clear its successor
		// when it retires.
		if (vStatusTextProvider.statusTextProviderValue(transaction) == e)
			vStatusTextProvider.setStatusTextProviderValue(transaction, null);
	}

	/**
	 * Installs a new document only once it can be read: the store gets its own fresh password
	 * holder, and the user is asked for the open password until canRead holds.
	 */
	public void setByteArraySource(Transaction transaction, ByteArraySource bas) throws Exception {
		VByteArraySource vBAS = new VByteArraySource(bas);
		VObject			 vpwh = new VObject(null);
		PDFObjStore      store = new PDFObjStore(vBAS.getVByteArray(),vpwh);
		VPDFObjStorePerms vperms = store.getVPDFObjStorePerms();

		if (!vperms.peObjStorePermsValue(transaction).canRead()) {
			String dt = SecurityHandler.getEncryptionMethod(store).stringValue(transaction);
			do {
				Object pw = PasswordDialog.getPasswordHash(PEUtil.getFrame(rootComponent), dt, "Pass:Open");
				// Cancelling leaves the current document in place and returns without error.
				if (pw==null) return;
				vpwh.setObjectValue(transaction, pw);
			} while (!vperms.peObjStorePermsValue(transaction).canRead());
		}

		setPDFObjStore(transaction, store);
	}

	/**
	 * set the transactor used for modal dialogs.
	 */

	public void setModalDialogTransactor(Transactor dialogTransactor) {
		modalDialogManager.setDialogTransactor(dialogTransactor, this);
	}

	public void setPDFObjStore(Transaction transaction, PDFObjStore store) throws Exception {

		// A depth of 1 after suspending means no outer caller had suspended navigation, so the old
		// document's close action runs only in that case.
		pv.suspendNavigation(transaction);
		PDFObjStore oldStore = getPDFObjStore(transaction);
		if (oldStore!=null && pv.navigationSuspensionDepth(transaction)==1) {
			pv.performDocumentCloseAction(transaction);
		}
		try {

			// The TOC is closed and full screen is left before the swap; the earlier full-screen
			// state is kept so the new document can default to it.
			hideTOC(transaction);
			boolean fullscreen = fullScreenVerb.getChecked();
			fullScreenVerb.fromFullScreen(transaction);
			vStore.setPDFObjStoreValue(transaction, store);
			if (store!=null) {
				// Default zoom comes from preferences; for PageLayout, a name value in the
				// document overrides the preference, and any other type is ignored.
				ZoomValueSpec zoom = ReaderPrefs.fDefaultZoom.zoomValueSpecValue(transaction);
                pv.setZoomValueSpec(transaction, zoom);

				PDFDict pdfRoot = store.getRootDict().pdfReferenceValue(transaction).dictValue(transaction);

				String pageLayout = ReaderPrefs.fDefPageLayout.stringValue(transaction);
				if (pdfRoot.hasKey(PageLayout_K)) {
					PDFObj pageLayoutObj = pdfRoot.get(PageLayout_K);
					if (pageLayoutObj.type(transaction) == 5) { // name
						pageLayout = pageLayoutObj.nameValue(transaction);
					}
				}
				pv.setPageLayout(transaction, pageLayout);

	 			ViewerPreferences.applyViewerPreferences(transaction, this);

				// If the viewer was in full screen and the root has no PageMode name, pageMode is
				// FullScreen and full screen is entered again. UseOutlines opens the TOC, while
				// UseNone, UseThumbs or an empty mode leave the view unchanged.
				String pageMode = fullscreen ? FullScreen_K : "";
				if (pdfRoot.hasKey(PageMode_K)) {
					PDFObj pageModeObj = pdfRoot.get(PageMode_K);
					if (pageModeObj.type(transaction) == 5) { // name
						pageMode = pageModeObj.nameValue(transaction);
					}
				}
				if (pageMode.equals(UseOutlines_K)) {
					showTOC(transaction);
				} else if (pageMode.equals(FullScreen_K)) {
					fullScreenVerb.toFullScreen(transaction);
				}
				// Starts at the first page; an OpenAction below may move elsewhere.
				pv.goToPage(transaction, 0);
				if (pdfRoot.hasKey(OpenAction_K)) {
					PDFObj destObj = pdfRoot.get(OpenAction_K);
					switch (destObj.type(transaction)) {
						case 6: // reference to an action
							ActionHandler.performAction(transaction, destObj.pdfReferenceValue(transaction), createActionParamsDictionary(transaction));
							break;
						case 7: // destination array
							GoToActionHandler.goToDest(transaction, destObj,this);
							break;
						default:
							break;
					}
				}
				// the new store stays referenced while it is current
				store.incRefCount(transaction);
			}
			// The old store is released after the new one is referenced, so replacing a store with
			// itself leaves its count unchanged.
			if (oldStore!=null) oldStore.decRefCount(transaction);

			// Pairs with suspendNavigation above; when an exception is thrown it is skipped, and the
			// caller's abort of the transaction takes back the suspension. A cancellation is passed
			// on as it is, anything else under one generic message with its cause.
			pv.resumeNavigation(transaction);

		}
		catch (WriteLockException e) {
			throw e;
		}
		catch (Exception e) {
			throw new Exception(Util.getErrorString("Error:PDFObjStore:CantRebuildXRef"), e);
		}
	}

	public void setRootComponent(Component rootComponent) {
		this.rootComponent = rootComponent;
	}

	/**
	 * set the statusTextProvider to use.
	 * <p>
	 * Note there is only ONE at a time; setting one replaces the previous one.
	 */

	public void setStatusTextProvider(Transaction transaction, StatusTextProvider stp) throws WriteLockException {
		vStatusTextProvider.setStatusTextProviderValue(transaction, stp);
	}

	public void showTOC(Transaction transaction) throws Exception {
		// Opens the TOC only when it is hidden (zero width), resetting the divider and recording
		// the new left panel size.
		if (vTocDimension.dimensionValue(transaction).width == 0) {
			SplitPane sp = VSplitPane.getVSplitPane(this).splitPaneValue(transaction);
			sp.resetDivider();
			vTocDimension.setDimensionValue(transaction, sp.getLeftPanel().getSize());
		}
	}


	/**
	 * Recomputes from the current store's byte array and gives null when no document is open.
	 */
	class VPDFObjStoreBASS extends VByteArraySource {
		protected final ByteArraySource computeByteArraySource(Requester requester) throws Exception {
			PDFObjStore store = vStore.pdfObjStoreValue(requester);
			if (store!=null) {
				return store.getVByteArray().byteArrayValue(requester).getByteArraySource();
			}
			return null;
		}
	}

	/**
	 * Follows whichever provider setStatusTextProvider installed last, and gives null when there
	 * is none.
	 */
	class VStatusString extends VString {
		protected final String computeString(Requester requester) throws Exception {
			StatusTextProvider			stp = vStatusTextProvider.statusTextProviderValue(requester);
			if (stp!=null)
				return stp.provideStatusString(requester);
			else
				return null;
		}
	}
}
