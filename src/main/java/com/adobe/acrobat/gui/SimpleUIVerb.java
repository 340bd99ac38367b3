/*
 * Defines the viewer's basic menu and keyboard commands: opening a file, a URL, the help or
 * license document, new and close window, preferences, about, key bindings, full screen, reload,
 * find and document info. Each SimpleUIVerb holds an integer selector and a view context, and its
 * transactor switches on that selector inside a transaction to call the matching helper. Selectors
 * above kAlwaysEnabledCutOff are enabled only while the context has a PDF object store, a flag
 * supplied through a lazily registered extension data provider. The open helpers replace the
 * context's byte array source within the transaction, and file opening reads and updates the last
 * directory and file kept in ReaderPrefs.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.ViewerCommand;
import com.adobe.acrobat.file.ByteArraySource;
import com.adobe.acrobat.file.FileByteArraySourceSpace;
import com.adobe.acrobat.file.URLByteArraySourceSpace;
import com.adobe.acrobat.pdfobjstore.PDFObjStore;
import com.adobe.acrobat.util.Log;
import com.adobe.acrobat.util.Session;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.UIVerb;
import com.adobe.pe.extend.Extensible;
import com.adobe.pe.extend.Extension;
import com.adobe.pe.extend.ExtensionDataProvider;
import com.adobe.pe.extend.ProviderNotFoundException;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.util.PEUtil;
import com.adobe.pe.vtypes.VBoolean;
import com.adobe.util.Assert;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.Properties;

import netscape.security.PrivilegeManager;

public class SimpleUIVerb extends UIVerb implements ViewerCommand {
    public static final int kNewWindow = 1;
    public static final int kOpenFile = 2;
    public static final int kOpenURL = 3;
    public static final int kCloseWindow = 4;
    public static final int kPreferences = 5;
    public static final int kAbout = 6;
    public static final int kBindings = 7;
    public static final int kOpenHelpFile = 8;
    public static final int kOpenLicenseFile = 9;
    public static final int kToFullScreen = 10;
    /**
     * Selectors strictly greater than kAlwaysEnabledCutOff need an open document, so 1 through 11
     * are always enabled and 12 is only the boundary; for example kPageOnly (13) is gated while
     * kFromFullScreen (11) is not.
     */
    public static final int kFromFullScreen = 11;	// If this number is changed, change kAlwaysEnabledCutOff.
    public static final int kAlwaysEnabledCutOff = 12;
    public static final int kPageOnly = 13;
    public static final int kShowBookmarks = 14;
    public static final int kToggleBookmarks = 15;
    public static final int kShowThumbs = 16;
    public static final int kReload = 17;
    public static final int kFind = 18;
    public static final int kDocInfo = 19;
    public static final int kFindNext = 20;
    /**
     * Matches the extension without regard to case, so "Report.PDF" passes a ".pdf" filter;
     * directories pass too so the user can still browse into folders.
     */
    private static class EndsWithFilter implements FilenameFilter {
	private String extension;
	public EndsWithFilter(String e) {
	    extension = e.toLowerCase();
	}
	public boolean accept(File dir, String name) {
	    if (name.toLowerCase().endsWith(extension)) {
		return true;
	    } else {
		return new File(dir, name).isDirectory();
	    }
	}
    }

    /**
     * Reads the enclosing verb's selector and context; buildChanges runs inside the transaction
     * that executes the command, and an unknown selector does nothing.
     */
    class SimpleUIVerbTransactor extends Transactor {
        protected void buildChanges(Transaction t) throws Exception {
            switch (selector) {
            case kNewWindow:
                openNewWindow(t);
                break;
            case kOpenFile:
		openFileWithUI(t, context);
                break;
            case kOpenURL:
                openURLWithUI(t);
                break;
            case kOpenHelpFile:
                openHelpFile(t, context);
                break;
            case kOpenLicenseFile:
                openLicenseFile(t, context);
                break;
            case kCloseWindow:
                // When the root component sits directly in a Window, the FromFullScreen command
                // runs first and the root component is fetched again, so the ViewerFrame check
                // below sees the component as it is afterwards.
                Component c = context.getRootComponent();
                if (c.getParent() instanceof Window) {
                    CommandRegistry.executeCommand(t, context, "FromFullScreen");
                    c = context.getRootComponent();
                }
                if (c.getParent() instanceof ViewerFrame) {
                    // The object store is cleared before the frame closes; if the parent is not a
                    // ViewerFrame, nothing is closed.
                    context.setPDFObjStore(t, null);
                    ((ViewerFrame)c.getParent()).close(t);
                }
                break;
            case kPreferences:
                ReaderPrefs.handlePrefsDialog(context, t);
                break;
            case kAbout:
		new AboutDialog(PEUtil.getFrame(context.getRootComponent())).setVisible(true);
                break;
            case kBindings:
                // keyBindings is static, so one dialog is built with the first caller's frame,
                // context and transaction and then reused by every verb and context.
                if (keyBindings == null)
                    keyBindings = new KeyBindings(PEUtil.getFrame(context.getRootComponent()), context, t);
                keyBindings.setVisible(true);
                break;
            case kToFullScreen:
		context.getFullScreenVerb().toFullScreen(t);
		break;
            case kFromFullScreen:
		context.getFullScreenVerb().fromFullScreen(t);
		break;
	    case kReload:
		reload(t);
		break;
	    case kFind:
		FindDialog.getFindDialog(context).show(t, context);
		break;
	    case kDocInfo:
		TransactionDialog.getDocInfoDialog(context).show(t);
		break;
	    case kFindNext:
		// Find again shows the shared find dialog for this context before searching for the next
		// match.
		FindDialog f = FindDialog.getFindDialog(context);
		f.show(t, context);
		f.findNext();
		break;
            }
        }
    }
    /**
     * Recomputes through the requester, so it is true exactly when the context currently returns a
     * non-null PDF object store.
     */
    static class VDocIsOpenBoolean extends VBoolean {
        AcroViewContext context;
        VDocIsOpenBoolean(AcroViewContext c) {
            context = c;
        }

        protected final boolean computeBoolean(Requester requester) throws Exception {
            return context.getPDFObjStore(requester) != null;
        }
    }


    private static KeyBindings keyBindings;
    private static final String VDocIsOpenBoolean_K = "VDocIsOpenBoolean";
    AcroViewContext context;
    int selector;

    public SimpleUIVerb(int sel, AcroViewContext c) {
        context = c;
        selector = sel;
	VBoolean enabledBool = null;
	// Only gated selectors get an enabled flag; passing null leaves the verb without one.
	if (sel > kAlwaysEnabledCutOff) {
            enabledBool = getVDocIsOpenBoolean(c);
	}
        setAttributes(new SimpleUIVerbTransactor(), enabledBool, null);
    }

    public static VBoolean getVDocIsOpenBoolean(AcroViewContext vc) {
        // The provider must be registered before the context can resolve this key through its
        // extension data.
        initProvider();
        return (VBoolean)vc.getExtensionData(VDocIsOpenBoolean_K);
    }

    private static ExtensionDataProvider provider = null;
    /**
     * The synchronized null check registers the provider once even if several contexts ask at the
     * same time; any other key name raises ProviderNotFoundException.
     */
    private static synchronized void initProvider() {
        if (provider == null) {
            provider = new ExtensionDataProvider() {
                public Object provide(String name, Extensible e) {
                    Assert.notFalse(e instanceof AcroViewContext);
                    if (name.equals(VDocIsOpenBoolean_K)) {
                        AcroViewContext vc = (AcroViewContext)e;
                        return new VDocIsOpenBoolean(vc);
                    } else {
                        throw new ProviderNotFoundException(name);
                    }
                }
            };
	    Extension.registerProvider(VDocIsOpenBoolean_K, provider);
        }
    }

    public static void openFileWithUI(Transaction t, AcroViewContext vc) throws Exception {
        Frame frame = PEUtil.getFrame(vc.getRootComponent());
	  Session session = Session.getTheSession();
	  // File access and property reads need browser privileges first: IE asserts the system
	  // permission, Netscape enables file and property read, and any other session requests
	  // nothing.
	  if (session.isIE())
		  PolicyEngine.assertPermission(PermissionID.SYSTEM);
	  else if (session.isNetscape()) {
		  PrivilegeManager.enablePrivilege("UniversalFileRead");
		  PrivilegeManager.enablePrivilege("UniversalPropertyRead");
	  }

        FileDialog fd = 
	    new FileDialog(frame, 
			   Util.getDialogString("OpenFile:Title"), 
			   FileDialog.LOAD
			   );
        fd.setFilenameFilter(new EndsWithFilter(".pdf"));

        // With a display component, the dialog is placed at its parent's frame, and a
        // FileDialogMover is added with that parent; coordinates are clamped to zero, so a frame
        // at (-8, 20) puts the dialog at (0, 20).
        Component accDisplay = vc.getPageView().getDisplayComponent();
        if (accDisplay != null) {
            // if we're attached to an AcroDisplay then place the FileDialog
            // at the location of the display's frame.
            Component displayParent = accDisplay.getParent();
            Point accPt = PEUtil.getFrame(displayParent).getLocation();
            if (accPt.x < 0) { accPt.x = 0; } 
            if (accPt.y < 0) { accPt.y = 0; } 
            fd.setLocation(accPt);
            fd.addComponentListener(new FileDialogMover(displayParent));
        } else {
            Point ndPt = frame.getLocation();
            if (ndPt.x < 0) {ndPt.x = 0;}
            if (ndPt.y < 0) {ndPt.y = 0;}
            fd.setLocation(ndPt);
        }

        // Update from last dialog
        String ddir = ReaderPrefs.fFileOpenDirectory;
        Log.clog("Open File Dialog - " + ddir + " - " + ddir.length());
        if (ddir == null || ddir.length()==0) {
            // With no remembered directory, user.home is used, then java.home; if both are missing
            // the directory is left unset.
            Properties sysProps = System.getProperties();
            ddir = sysProps.getProperty("user.home", sysProps.getProperty("java.home"));
	    Log.clog("******* " + ddir);
            if (ddir == null) ddir = "";
            else fd.setDirectory(ddir);
        } else {
            fd.setDirectory(ddir);
        }

        String dfile = ReaderPrefs.fFileOpenFile;
        // A remembered file name is preselected only when it is non-empty.
        if (!dfile.equals("")) {
            fd.setFile(dfile);
        }

        // The dialog is modal, so execution waits here; a null file name afterwards means the user
        // cancelled, and nothing changes.
        fd.show();
        String dir  = fd.getDirectory();
        String file = fd.getFile();
        if (file != null) {
            // The path is plain concatenation, so directory "/home/u/" and file "a.pdf" give
            // "/home/u/a.pdf".
            String path = dir + file;
	    Log.clog(dir + " : " +  file + " : " + path);
            boolean readable;
            try {
                File f = new File(path);
                // A file counts as readable only with a non-empty name, as a regular file the
                // process can read; any exception from these checks, such as a security failure,
                // counts as unreadable.
                readable = file.length() > 0 && f.isFile() && f.canRead();
            } catch (Exception e) {
                readable = false;
            }
            // Only a successful open updates the remembered directory and file, so a failed pick
            // does not become the next default; failures show an error dialog naming the path.
            if (readable) {
                vc.setByteArraySource(t, FileByteArraySourceSpace.createFileByteArraySource(path));

		ReaderPrefs.fFileOpenDirectory = dir;
		ReaderPrefs.fFileOpenFile = file;
	    } else {
		// report the failure to read
		new ErrorDialog(frame, Util.getErrorString("Error:File:FileReadProblem", path));
	    }
        }
    }  


    public void reload(Transaction t) throws Exception {
	// Reload takes the context's current byte array source and sets that same source on the
	// context again within the transaction.
	ByteArraySource bas = context.getVByteArraySource().byteArraySourceValue(t);
	context.setByteArraySource(t, bas);
    }

    public void openHelpFile(Transaction t, AcroViewContext vc) throws Exception {
	String urlString = ReaderPrefs.fHelpFileURL;
        // The URL comes from preferences; a malformed string throws out of the transaction and the
        // source is left unchanged.
        vc.setByteArraySource(t, URLByteArraySourceSpace.createURLByteArraySource(new URL(urlString)));
    }  

    public void openLicenseFile(Transaction t, AcroViewContext vc) throws Exception {
	String urlString = ReaderPrefs.fLicenseFileURL;
        vc.setByteArraySource(t, URLByteArraySourceSpace.createURLByteArraySource(new URL(urlString)));
    }  

    public void openNewWindow(Transaction t) throws Exception {
	  
	  Session session = Session.getTheSession();
	  if (session.isIE())
		  PolicyEngine.assertPermission(PermissionID.SYSTEM);
	  else if (session.isNetscape()) {
		  // Opening a top-level window from a browser needs this privilege under Netscape, or the
		  // system permission under IE.
		  PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
	  }
	  
        // The new context is built on the current object store, so the new window shows the same
        // document, or none when the store is null.
        PDFObjStore newStore = context.getPDFObjStore(t);
        AcroViewContext newContext = new AcroViewContext(t, newStore);
        ViewerFrame p = new ViewerFrame(newContext, t);
        p.show();
    }

    public void openURLWithUI(Transaction t) throws Exception {

	URLDialog ud = TransactionDialog.getURLDialog(context);
	ud.show(t);
	
	URL url = ud.getURL();

	// A null URL or a cancelled dialog ends the command with no change.
	if (url == null || ud.didUserCancel())
		return;

	ByteArraySource result = null;
	// Expect url to give a PDF document of some sort
	if (url.getProtocol().equals("http")) {
		Authenticator a = new Authenticator(url, PEUtil.getFrame(context.getRootComponent()));
		if (a.didUserCancel())
			return;
		result = URLByteArraySourceSpace.createURLByteArraySource(url, a);
	} else
		result = URLByteArraySourceSpace.createURLByteArraySource(url);

	// The source is replaced and the URL added to history only when a source was created.
	if (result != null)  {
		context.setByteArraySource(t, result);
		ReaderPrefs.addToHistory(url.toString());
	}

    }

    /**
     * Registers one new verb per command name for this context; "FullScreen" and "ToFullScreen"
     * both map to kToFullScreen, and "FromFullScreen" is the name the close command runs, so it
     * must stay registered under that name.
     */
    public static void registerCommands(AcroViewContext acc) {
        CommandRegistry.addCommand(new SimpleUIVerb(kOpenFile, acc), acc, "Open");
        CommandRegistry.addCommand(new SimpleUIVerb(kOpenURL, acc), acc, "OpenURL");
	CommandRegistry.addCommand(new SimpleUIVerb(kNewWindow, acc), acc, "Window");
	CommandRegistry.addCommand(new SimpleUIVerb(kCloseWindow, acc), acc, "Close");
	CommandRegistry.addCommand(new SimpleUIVerb(kPreferences, acc), acc, "GeneralPrefs");
	CommandRegistry.addCommand(new SimpleUIVerb(kAbout, acc), acc, "About");
	CommandRegistry.addCommand(new SimpleUIVerb(kReload, acc), acc, "Reload");
	CommandRegistry.addCommand(new SimpleUIVerb(kFind, acc), acc, "Find");
	CommandRegistry.addCommand(new SimpleUIVerb(kFindNext, acc), acc, "FindAgain");
	CommandRegistry.addCommand(new SimpleUIVerb(kDocInfo, acc), acc, "DocInfo");
        CommandRegistry.addCommand(new SimpleUIVerb(kBindings, acc), acc, "ListBindings");
        CommandRegistry.addCommand(new SimpleUIVerb(kOpenHelpFile, acc), acc, "OpenHelpFile");
        CommandRegistry.addCommand(new SimpleUIVerb(kOpenLicenseFile, acc), acc, "OpenLicenseFile");
        FullScreenVerb.registerCommands(acc);
        CommandRegistry.addCommand(new SimpleUIVerb(kToFullScreen, acc), acc, "FullScreen");
        CommandRegistry.addCommand(new SimpleUIVerb(kToFullScreen, acc), acc, "ToFullScreen");
        CommandRegistry.addCommand(new SimpleUIVerb(kFromFullScreen, acc), acc, "FromFullScreen");
    }


}
