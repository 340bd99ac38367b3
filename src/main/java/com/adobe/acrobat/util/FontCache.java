package com.adobe.acrobat.util;

import com.adobe.acrobat.gui.ErrorDialog;
import com.adobe.acrobat.gui.ReaderPrefs;
import com.adobe.acrobat.sidecar.AWTOutlines;
import com.adobe.acrobat.sidecar.FontException;
import com.adobe.util.MemUtil;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import netscape.security.PrivilegeManager;

public class FontCache implements Serializable {
    private String localFilename; // where we keep our snapshot of the cache
    private String searchDirList; // list of parent directories to search for font files
    private String fontIgnoreFileExtensionList; // list of font file extensions to ignore when searching
    private Vector searchDirs; // vector of parent directories to search for font files
    private Vector ignoreFileExtensions; // vector of font file extensions to ignore when searching
    private Properties fonts; // the snapshot of all known font files
    private transient boolean isFilesystemCacheUptodate = false; //has the file system scan gone on after a snapshot is taken 
    private transient boolean isCacheLoaded = false; // is this object fully loaded from a snapshot
    private transient CacheBuilder worker; // forked thread that will do the searching
    static private transient FontCache theFontCache; // the single shared FontCache
    private transient Vector listeners; // the listeners who want to know about the FontCache progress
    private transient int badFont = 0; // a counter of unreadable font files
    private static transient boolean setFontServerWarning = false; // warning that the user has not set the font server
    private transient Properties fontNotFoundOnServer; // list of fonts that were not found on server, and thus should not be re-requested  
    private transient File fontFileBeingWritten; //font file is currently being written
    private transient boolean cache = true; // should we cache files locally
    private transient boolean acrobatFontsDirectoryExists = false;// does AcrobatFonts directory exist 
    private transient Frame reporterFrame = null;

    private static final String SER = "FontCache.ser";
    private static final String ACROBAT_FONTS_DIR = "AcrobatFonts";
    private static final String __BAD_FILE__ = "_Invalid_Font_File_";

    // update kinds that are passed to listeners
    private static final int STATUS_UPDATE = 0;
    private static final int UPDATE_ENDED = 1;


    private String getUnindexedName(String name) {
	// Strips a trailing decimal index: Foo[3] gives Foo, while Foo[x] and Foo come back unchanged.
	int l = name.lastIndexOf('[');
	if (l != -1 && name.endsWith("]")) {
	    String ind = name.substring(l + 1, name.length() - 1);
	    try {
		Integer.parseInt(ind, 10);
		return name.substring(0, l);
	    } catch (NumberFormatException nfe) {
		return name;
	    }
	}
	else
	    return name;
    }

    private String getIndexedName(String name, int ind) {
	// Foo and 2 give Foo[2], the form getUnindexedName undoes.
	return name + "[" + ind + "]";
    }
     
    /* Actually go and build the cache.
     */
    private void buildCache() {
	updateListeners(new FontCacheEvent(this, this, 
					   Util.getErrorString("Status:BuildFontCache")),
			STATUS_UPDATE);
	// A readable snapshot is used as it is and no scan happens now. isFilesystemCacheUptodate
	// stays false, so the first miss in findLocalFont still scans once.
	try {
	    load();
	} catch (Exception e_load) {
	    createSnapShot();
	}
	updateListeners(new FontCacheEvent(this, this), UPDATE_ENDED);
    }

    /**
       Build the font cache asynchronously, then notify all
       listeners when that process has finished

    */
    public void buildCache(boolean rebuild) {
	// A running builder is stopped and the cache emptied before the new one starts; listeners get
	// UPDATE_ENDED for the old run first.
	if (worker != null && worker.isAlive()) {
	    updateListeners(new FontCacheEvent(this, this), UPDATE_ENDED);
	    worker.stop();
	    clearCache();
	}
	worker = new CacheBuilder(this, rebuild);
	worker.start();
    }

    
    public static class CacheBuilder extends Thread {
	private final FontCache fontCache;
	private boolean rebuild;

	public CacheBuilder(FontCache c, boolean r) {
	    super("Font Cache Builder");
	    fontCache = c;
	    rebuild = r;
	    // Runs at minimum priority so the scan yields to other threads.
	    setPriority(Thread.MIN_PRIORITY);
	}

	public void run() {
	    if (fontCache.getCacheFiles()) {
		if (rebuild) {
		    fontCache.rebuildCache();
		} else {
		    fontCache.buildCache();
		}
	    } else {
		fontCache.isFilesystemCacheUptodate = true; //so it does not attempt to search the file system
	    }
	}
    }

    private void clearCache() {
	fonts.clear();
    }
    /**
     * Delete Acrobat fonts from user directory
     * */
    public void clearCachedAcrobatFonts() {
	Session session = Session.getTheSession();
	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalFileRead");
	    PrivilegeManager.enablePrivilege("UniversalFileDelete");
	    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
	}
	try {
	    String acrobatFontLocation = getAcrobatFontsLocation();
	    File local = new File(acrobatFontLocation);
	    if (!local.exists() || !local.canRead() || !local.isDirectory()) 
		return;
	    // FontCache.ser lives in this directory too, so the snapshot is deleted along with the
	    // fonts.
	    String[] fontFileNames = local.list();
	    for (int i = 0; i < fontFileNames.length; i++) {
		File ff = new File(acrobatFontLocation, fontFileNames[i]);
		try {
		    ff.delete();
		} catch (Exception ex) {
		    new ErrorDialog(reporterFrame, ex);
		}
	    }
	} catch (Exception ex) {
	    new ErrorDialog(reporterFrame, ex);
	}
    }
    
    /**
     * Create AcrobatFonts directory in user home if it does not exist
     */
    
    private void createAcrobatFontsDirectory() {
	if (acrobatFontsDirectoryExists || !getCacheFiles()) 
	    return;
	Session session = Session.getTheSession();
	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalFileRead");
	    PrivilegeManager.enablePrivilege("UniversalFileWrite");
	}
	try {
	    String acrobatFontLocation = getAcrobatFontsLocation();
	    File local = new File(acrobatFontLocation);
	    boolean dirExists = local.exists() && local.canRead() && local.isDirectory();
	    if (!dirExists) {
		//create acrobatFonts directory
		local.mkdir();
	    }
	} catch (Exception ex) {
	    Log.clog("Unable to create the " + ACROBAT_FONTS_DIR + " directory");
	}
	// Set even when mkdir failed or threw, so creation is attempted at most once per instance.
	acrobatFontsDirectoryExists = true;
    }


    /* A utility to start the file directory tree parse.  Parent dir should be
       dir path in string form.  "/usr/varius/foo/bar".
    */
    private void createCacheDirs(String parentDir) {
	depthFirstSearch(new File(parentDir),".");
    }
    
    private synchronized void createCacheFromFileSystem() {
	updateListeners(new FontCacheEvent(this, this, 
					   Util.getErrorString("Status:SearchingForFonts")),
			STATUS_UPDATE);
	if (searchDirs != null && searchDirs.size() > 0) {
	    for (int i = 0; i < searchDirs.size(); i++) {
		String searchDir = (String)searchDirs.elementAt(i);
		String message = "Searching for new fonts in: " + searchDir;
		updateListeners(new FontCacheEvent(this, this, message), STATUS_UPDATE);
		createCacheDirs(searchDir);
	    }
	} else if (searchDirList.trim().equals("")) {
	    clearCache(); // clear the old cache so that findFont will bomb immediately
	}
	isFilesystemCacheUptodate = true; //now cache is up to date
	updateListeners(new FontCacheEvent(this, this), UPDATE_ENDED);	
    }

    /**Create the cache snapshot.
    */
    private void createSnapShot() {
	createCacheFromFileSystem();
    }

    /**
     * Decode a PostScript name so that it matches a Postscript name in the cache.
     */
    private String decodeName(String s) {
	// Spaces are dropped after URL decoding. The padding added below is trimmed away again, so
	// "Times Bold" becomes "TimesBold".
	String t =  Util.decodeURL(s);
	int len = t.length();
	StringBuffer u = MemUtil.allocStringBuffer(len);
	// ignore spaces
	int ih = 0;
	for (int i = 0; i < len; i++) {
	    final char c = t.charAt(i);
	    if (c != ' ') {
		u.append(c);
		ih++;
	    }
	}
	for (int i = ih; i < len; i++)
	    u.append(' ');
	return u.toString().trim();
    }

    /**Actually does the directory tree traversing.
     */
    private void depthFirstSearch(File root, String filename) {
	File f = new File(root, filename);
	// list returns null for a non-directory or unreadable path, which ends this branch.
	String[] fileNames = f.list();
	if (fileNames == null) // file was not a directory
	    return;
	for (int i = 0; i < fileNames.length; i++) {
	    File dir = new File(f, fileNames[i]);
	    String name = dir.getName();
	    if (dir.isDirectory()) {
		String message = "Searching for new fonts in: " + dir.getAbsolutePath();
		updateListeners(new FontCacheEvent(this, this, message), STATUS_UPDATE);
		depthFirstSearch(f, fileNames[i]);
	    } else if (dir.isFile() && isValidFontFilename(name.toLowerCase())) {
		reportFontFileFound(dir);
	    }
	}
    }

    private String findCacheFilename() throws Exception {
	return getAcrobatFontsLocation() + File.separator + SER;
    }

    /**
     *
     * Get an InputStream that provides information needed to parse
     * the entire font.
     * 
     * @param fontName the <i>PostScript</i> name of the font to be returned.
     */
    public InputStream findFont(String fontName) {
	InputStream ret = null;


	try {
	    // Waits for a started builder thread so the lookup does not read fonts mid-scan.
	    if (worker != null)
		worker.join(); // just in case this is running at the same time as the other worker thread
	} catch (InterruptedException ie) {}
	// Any failure in the local lookup, including a font not found, falls through to the
	// AcrobatFonts directory and the server.
	try {	    
	    ret = findLocalFont(fontName);
	} catch (Exception e) {
	    ret = findRemoteFont(fontName);
	}
	return ret;
    }

    private InputStream findLocalFont(String fontName) throws FontException, Exception {
	// With caching off this returns null rather than throwing, so findFont does not go on to the
	// font server.
	if (!getCacheFiles())
	    return null;
	if (!acrobatFontsDirectoryExists)
	    createAcrobatFontsDirectory();		    
	String fontFileName = getFontFileByMatching(fontName);
	
	if (fontFileName == null) {
	    return refreshFilesystemCacheAndTryAgain(fontName);
	}
	try {
	    return new FileInputStream(fontFileName);
	} catch (FileNotFoundException fnfe) {
	    return refreshFilesystemCacheAndTryAgain(fontName);
	}
    }

    
    private InputStream findRemoteFont(String fontName) {
	// Names starting with times, arial, helvetica or courier, in any case, are never fetched; the
	// prefix test also covers names such as TimesNewRoman.
	if (isBase13Font(fontName))
	    return null;
	try {
	    Session session = Session.getTheSession();
	    if (session.isIE()) {
		PolicyEngine.assertPermission(PermissionID.SYSTEM);
	    } else if (session.isNetscape()) {
		PrivilegeManager.enablePrivilege("UniversalFileRead");
	    }
	    
	    File local = getAcrobatFontFile(fontName);
	    // A copy downloaded earlier is used before any request to the server.
	    if (local.exists() && local.canRead()) {
		FileInputStream fis = new FileInputStream(local);
		return new BufferedInputStream(fis);
	    }
	    //fetch from remote server
	    String prefSrc = ReaderPrefs.getAcrobatFontsSource();	    
	    if (prefSrc != null && prefSrc.trim().length() != 0) {
		String acrobatFontsSourceURL = prefSrc + "/" + fontName;
		loadAcrobatFontFile(new URL(acrobatFontsSourceURL), fontName);
		local = getAcrobatFontFile(fontName);
		if (local.exists() && local.canRead()) {
		    FileInputStream fis = new FileInputStream(local);
		    return new BufferedInputStream(fis);
		}
	    } else {
		// setFontServerWarning is static, so the dialog appears at most once per process. Later
		// misses, and any without a reporter frame, are only logged.
		if (reporterFrame != null && !setFontServerWarning) {
		    setFontServerWarning = true;
		    new ErrorDialog(reporterFrame, Util.getErrorString("Warning:NoFontServer", fontName));
		} else {
		    Log.clog("Unable to find font ("+fontName+") Font server has not been set.");
		}
	    }
	} catch(Exception ex) {
	}
	// Every failure above, including an invalid font name, ends here with null.
	return null;
    }

    public String getAcrobatFontsLocation() throws IOException {
	Session session = Session.getTheSession();

	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
	}
	// Every file this class reads or writes for downloaded fonts lives in user.home/AcrobatFonts.
	// As in the other methods, the IE or Netscape privilege call comes before the property or file
	// access.
	return System.getProperty("user.home") + File.separator + ACROBAT_FONTS_DIR;
    }

    private File getAcrobatFontFile(String fontName) throws IOException {
	File base = new File(getAcrobatFontsLocation());
	File file = new File(base, fontName);
	String basePath = base.getCanonicalPath();
	String filePath = file.getCanonicalPath();
	// The canonical path must lie strictly below the fonts directory. A name that resolves outside
	// it or to the directory itself, such as "..", raises IOException.
	if (!filePath.startsWith(basePath + File.separator))
	    throw new IOException("Invalid font name: " + fontName);
	return file;
    }

    public boolean getCacheFiles() {
	return cache;
    }

    /**
     * Returns an array of Acrobat fonts available locally
     */
    public String[] getCachedAcrobatFonts() {
	Session session = Session.getTheSession();
	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalFileRead");
	    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
	}

	try {
	    String acrobatFontsLocation = getAcrobatFontsLocation();
	    File local = new File(acrobatFontsLocation);
	    if (local.exists() && local.canRead() && local.isDirectory()) {
		return local.list(new FilenameFilter() {
		    public boolean accept(File dir, String name) {
			return !name.equals(SER); // the snapshot is no font
		    }
		});
	    }
	} catch (Exception ex) {
	    return null;
	}
	return null;
    }

   
    /**
       Pull a font file's name out of the properties.  If the name is
       not found, look it up again under its decoded name.
    */
    private String getFontFileByMatching(String compareName) {
	// Tries the name as given, then its decoded form, the second lookup only when decoding changed
	// the name.
	String fileName = fonts.getProperty(compareName, null);
	if (fileName == null) { // look for a matching name.
	    String decodedName = decodeName(compareName);
	    if (!decodedName.equals(compareName)) {
		fileName = fonts.getProperty(decodedName, null);
	    }
	}
	return fileName;
    }
 
    /**

       Return a string in the  form of: file_ext;file_ext;...;file_ext. 
       For example: .txt;.tiff;.doc.

    */
    public String getFontIgnoreFileExtensionList() {
	return fontIgnoreFileExtensionList;
    }

    private String getFontName(RandomAccessFile raf) throws Exception {	
	int length = (int)raf.length();
	AWTOutlines outlines = new AWTOutlines(raf, length,true);
	return outlines.getFontName();
    }

    /**
       Return all the fonts locations that are currently in the cache.  This
       method actually returns a reference to <code>Properties</code> used 
       for the cache proper.

     */
    public Properties getLocalFonts() {
	return fonts;
    }
   
    /**
       Return a string in the form of: directory1;directory2;...directoryN
       The directories are those to look for fonts in.

     */
    public String getSearchDirs() {
	return searchDirList;
    }
    /**
       Get an existing <code>FontCache</code> for use.

     */
    public static FontCache getTheFontCache() {
	// Created on first call; a successful load replaces theFontCache with the deserialized
	// instance.
	if (theFontCache == null) /* No Cache has been made, so make one.*/
	    theFontCache = new FontCache();
	return theFontCache;
    }

    private String getValidSearchDirs(String originalSearchDirs) {
	Session session = Session.getTheSession();
	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalFileRead");
	}
	// Keeps only tokens that are existing, readable directories, joined by ';': A;B;C with B
	// missing gives A;C.
	StringTokenizer st = new StringTokenizer(originalSearchDirs, ";", false);
	boolean dirExists = false;
	String newSearchDirs = "";
	while (st.hasMoreTokens()) {
	    String dirName = st.nextToken();
	    try {
		File dirFile = new File(dirName);
		dirExists = dirFile.exists() && dirFile.canRead() && dirFile.isDirectory();
		if (dirExists)
		    newSearchDirs += ";" + dirName;
	    } catch (Exception ex) {
		//ignore this
	    }
	}
	if (newSearchDirs.startsWith(";"))
	    newSearchDirs = newSearchDirs.substring(1);
	return newSearchDirs;
    }

    /**
     * Checks if an Acrobat font is available locally
     */
    public boolean isAcrobatFontAvailable(String fontName) throws IOException {
	Session session = Session.getTheSession();
	
	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalFileRead");
	    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
	}
	File local = getAcrobatFontFile(fontName);
	return local.exists() && local.canRead();
    }
	

    /**
       Checks that the file we found is not one of the base 13 fonts 
     */
    private boolean isBase13Font(String fontName) {
	fontName = fontName.toLowerCase();
	return (fontName.startsWith("times")
		|| 	fontName.startsWith("arial")
		||	fontName.startsWith("helvetica")
		||	fontName.startsWith("courier"));
    }

    /**
       Returns true if the path is not yet stored in the cache.
     */
    private boolean isFileNew(String path) {
	// Properties.contains tests values, not keys. Paths are stored as values, so this asks whether
	// the path is already recorded under any font name.
	return (!fonts.contains(path));
    }

    /*Checks that the file name does not end with a file ext on the exclude list.
    */
    private boolean isValidFontFilename(String filename) {
	// Only the file name is lowercased, so extensions in the ignore list must be lowercase to
	// match.
	filename = filename.toLowerCase();
	for (int i = 0; i < ignoreFileExtensions.size(); i++) {
	    if (filename.endsWith((String)ignoreFileExtensions.elementAt(i)))
		return false;
	}
	return true;
    }

    /**Load in the serialized cache from localFilename and take over its members.
    */
    private void load() throws Exception {
	// localFilename is set before the file is opened, so save writes a snapshot even when this
	// load then fails.
	localFilename = findCacheFilename();
	Log.clog("FontCache.load - " + localFilename);
	FileInputStream fis = new FileInputStream(localFilename);	
	Log.clog("FontCache.load - " + fis);
	try {
	    GZIPInputStream gunzip = new GZIPInputStream(fis);
	    ObjectInputStream ois = new ObjectInputStream(gunzip);
	    // This replaces the shared instance with the deserialized one and copies its saved fields into
	    // this object. Transient fields of the loaded object come back null or false, so listeners,
	    // worker and the not-found list are copied across before it is used.
	    theFontCache  = (FontCache) ois.readObject();
	    //replace the beta cache's members with this one.
	    searchDirs = theFontCache.searchDirs;
	    ignoreFileExtensions = theFontCache.ignoreFileExtensions;
	    fonts = theFontCache.fonts;
	    searchDirList = theFontCache.searchDirList;
	    fontIgnoreFileExtensionList = theFontCache.fontIgnoreFileExtensionList;
	    theFontCache.listeners = listeners;
	    theFontCache.worker = worker;
	    theFontCache.fontNotFoundOnServer = fontNotFoundOnServer;
	    theFontCache.reporterFrame = reporterFrame;
	    theFontCache.cache = true; // always turn file caching on
	    ois.close();
	} finally {
	    fis.close();
	}
	isCacheLoaded  = true;
    }
    
     /**
        This method will load in the Acrobat Font File 	
	If the font file is not available on the server, re-request at the restart!
     */
    private synchronized void loadAcrobatFontFile(URL fontURL, String fontName) throws Exception {
	// A name that failed once is not requested again while this instance lives, since
	// fontNotFoundOnServer is transient and starts empty.
	if (fontNotFoundOnServer.getProperty(fontName) != null) {
	    throw new FontException("Error:NoFont", fontName);
	}
	updateListeners(new FontCacheEvent(this, this,
					   Util.getErrorString("Status:LoadingFont", fontName, fontURL.toExternalForm())), 
			STATUS_UPDATE);

	Session session = Session.getTheSession();
	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalFileRead");
	    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
	    PrivilegeManager.enablePrivilege("UniversalFileWrite");
	}

	File local = getAcrobatFontFile(fontName);
	String localFileName = local.getPath();
	// Recorded so that save can delete a partly written file; the finally block clears it.
	fontFileBeingWritten = local;

	long startTime = System.currentTimeMillis();

	try {	    
	    InputStream dis = fontURL.openStream();
	    try {
		FileOutputStream dos = new FileOutputStream(local);
		try {
		    byte[] buffer = MemUtil.allocByte(2048);
		    int r = 0;
		    
		    // read returns -1 only at end of stream; a zero-length read writes nothing and the loop
		    // goes on.
		    while ((r = dis.read(buffer)) >= 0) {
			if (r > 0)
			    dos.write(buffer, 0, r);
		    }
		} finally {
		    dos.close();
		}
	    } finally {
		dis.close();
	    }
	    Log.clog("Read font "+fontName+" @ " + fontURL +" cached in "+localFileName+" in "+(System.currentTimeMillis()-startTime));	
	    
	} catch (Exception ex) {
	    Log.clog("Exception reading font "+fontName+" in "+(System.currentTimeMillis()-startTime)+" - "+ex);
	    // The failed name is remembered and any partial file removed, so a later lookup does not
	    // read it as a font.
	    fontNotFoundOnServer.put(fontName, fontURL.toExternalForm());
	    if (local.exists()) {
		if (!local.delete()) {			    
		    Log.clog("unable to delete " + local.getName());
		}
	    }
	} finally {
	    updateListeners(new FontCacheEvent(this, this), UPDATE_ENDED);
	    fontFileBeingWritten = null;
	}
    }


    /** Returns the first stored font name whose decoded form is a prefix
     *  of the decoded <code>compareName</code>, ignoring case, or null.
     */
    private String matchFontName(String compareName) {	    
	// Returns the first key, in the table's unspecified order, whose decoded form starts the
	// decoded compareName; key Times matches Times-Bold.
	for (Enumeration e = fonts.keys(); e.hasMoreElements();) {
	    String key = (String)e.nextElement(); 
	    String cName = decodeName(compareName);
	    String startsWithName = decodeName(key);
	    if (cName.toLowerCase().startsWith(startsWithName.toLowerCase())) 
		return key;
	}
	return null;
    }


    /** This method will force the <code>FontCache</code> to do a full system research for 
	font files, and create cache anew.
	
     */
    private void rebuildCache() {
	updateListeners(new FontCacheEvent(this, this, 
					   Util.getErrorString("Status:RebuildFontCache")), 
			STATUS_UPDATE);
	// Skips loading the snapshot and rescans. Entries already present are kept, since known paths
	// are not reopened. The snapshot's name is set as load sets it, so save writes the result.
	try {
	    localFilename = findCacheFilename();
	} catch (Exception e) {
	}
	createSnapShot();
	updateListeners(new FontCacheEvent(this, this), UPDATE_ENDED);	
    }

    /**
     * The first miss triggers one full scan. The scan sets isFilesystemCacheUptodate, so the retry
     * below throws FontException instead of recursing again.
     */
    private InputStream refreshFilesystemCacheAndTryAgain(String fontName) throws FontException, Exception {
	if (isFilesystemCacheUptodate)
	    throw new FontException("Error:NoFont", fontName);
	//load cache for the first time
	createCacheFromFileSystem();
	return findLocalFont(fontName);
    }

    /**
       Remove a listener from the collection of those interested in
       all font status events.
     */
    public void removeFontCacheListener(FontCacheListener l) {
	listeners.removeElement(l);
    }

    /**
       Add a listener as an interested identity.  This FontCache will notify
       this listener of all status changes.
    */
    public void addFontCacheListener(FontCacheListener l) {
	listeners.addElement(l);
    }

    /**
       Verify that the input string is /actually/ a set of sequentional directories

       RETURNS: a Vector of directory names that are <em>NOT</em> 
       in the sequential directory list or are not valid directories
     */
    public Vector areSearchDirsValid(String searchDirList) {
	Session session = Session.getTheSession();
	if (session.isIE()) {
	    PolicyEngine.assertPermission(PermissionID.SYSTEM);
	} else if (session.isNetscape()) {
	    PrivilegeManager.enablePrivilege("UniversalFileRead");
	}
	// Returns the tokens that are not readable directories; an empty Vector means every entry
	// passed.
	StringTokenizer st = new StringTokenizer(searchDirList, ";", false);
	Vector invalidDirNames = new Vector();
	boolean dirExists = false;
	while (st.hasMoreTokens()) {
	    String dirName = st.nextToken();
	    try {
		File dirFile = new File(dirName);
		dirExists = dirFile.exists() && dirFile.canRead() && dirFile.isDirectory();
		if (!dirExists)
		    invalidDirNames.addElement(dirName);
	    } catch (Exception ex) {
		invalidDirNames.addElement(dirName);
	    }
	}
	return invalidDirNames;
    }


    /* Stores a found font file in the cache under its font name, or as an
       invalid font file if it cannot be read.
     */
    private void reportFontFileFound(File f) {
	String absPath = "";
	try {
	    String cheesePath = null;
	    try {	    
		cheesePath = f.getCanonicalPath();
	    } catch (IOException ioe) {
		cheesePath = f.getAbsolutePath();
	    }
	    // Paths are stored with forward slashes whatever the platform separator, and isFileNew
	    // compares them in that form.
	    absPath = cheesePath.replace(File.separatorChar, '/');
	    if (isFileNew(absPath)) { /* Don't open the file unless is NOT in the cache.*/
 		RandomAccessFile speRaf  = new RandomAccessFile(f, "r");
		try {
		    String fontName = getFontName(speRaf);
		    if (fontName != null) {
			storeFont(fontName, absPath,-1); 
		    } else {
			// Unreadable files are kept under _Invalid_Font_File_[n], so their paths count as
			// known and are not opened again on later scans.
			storeFont(__BAD_FILE__, absPath, badFont++);		    
		    }
		} finally {
		    speRaf.close();
		}
		speRaf = null;
	    }
	} catch (Exception e) {
	    Log.clog("FontCache.reportFontFileFound exception in " + f.getAbsolutePath());
	    storeFont(__BAD_FILE__, absPath, badFont++);
	}
    }

    /**
       Actually store this cache somewhere safe, in the file it was
       loaded from.
    */
    public void save() throws Exception {	
	// Waits for the builder so the snapshot is not written mid-scan. The join comes before the
	// lock is taken, since the builder's scan needs the lock to finish.
	if (worker != null) { // this should block
	    worker.join();
	}

	synchronized (this) {
	    // don't send out any more messages if some more font events happen
	    if (listeners != null)
		listeners.removeAllElements();
	
	    Log.clog("FontCache.save - " + localFilename);
	
	    // delete a corrupt font file if it exists
	    if (fontFileBeingWritten != null) {
		Session session = Session.getTheSession();
	    
		if (session.isIE()) {
		    PolicyEngine.assertPermission(PermissionID.SYSTEM);
		} else if (session.isNetscape()) {
		    PrivilegeManager.enablePrivilege("UniversalFileRead");
		    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		    PrivilegeManager.enablePrivilege("UniversalFileDelete");
		}
	
		try {
		    if (fontFileBeingWritten.exists()) 
			if (!fontFileBeingWritten.delete())
			    new ErrorDialog(reporterFrame, "Unable to delete a corrupt cached font file "+fontFileBeingWritten.getAbsolutePath() + ". Please delete this file.");
		} catch (Exception e) {
		    new ErrorDialog(reporterFrame, "Unable to delete a corrupt cached font file due to an exception. Please delete the file: "+fontFileBeingWritten.getAbsolutePath());
		}
	    }

	    // only save this object if the cache filename is known
	    if (localFilename != null) {
		createAcrobatFontsDirectory();
		FileOutputStream file = new FileOutputStream(localFilename);
		GZIPOutputStream px = new GZIPOutputStream(file);
		ObjectOutputStream stream = new ObjectOutputStream(px);
		// theFontCache is written, not this; after a load the two are different objects.
		stream.writeObject(theFontCache);
		stream.flush();
		stream.close();
	    }
	}
    }
 
    public void setCacheFiles(boolean state) {
	cache = state;
    }


    /**
       Set the list of font file extensions that will be ignored when searching
       the filesystem.  For example ".txt;.doc;.xls" will skip all files ending
       in .txt, .doc, and .xls.
     */
    public void setFontIgnoreFileExtensions(String fileExtList) {
	fontIgnoreFileExtensionList = fileExtList;
	// Replaces the whole list; empty tokens from doubled separators are skipped.
	ignoreFileExtensions.removeAllElements();
	StringTokenizer st = new StringTokenizer(fileExtList, ";", false);
	while (st.hasMoreTokens()) {
	    ignoreFileExtensions.addElement(st.nextToken());
	}
    }

    private void setPathsAndExtensions() {
	String windowsPrefixes = "C:\\Windows\\Fonts;C:\\Winnt\\Fonts;C:\\Win98\\Fonts;C:\\Win95\\Fonts;C:\\Winnt40\\Fonts;C:\\PSFONTS";
	String javaOSPrefixes = "/JavaOS/FONTS";
	String unixPrefixes = "/usr/openwin/lib/X11/fonts;/usr/lib/X11/fonts";
	String macintoshPrefixes = "";
	String macUserPrefsDir = "/Preferences";
	String defaultExtensionToIgnores = ".fon;.pfm;.ini;.lst;.txt;.doc;.ttmap;.z;.enc;.dir;.afm;.f3b;.pfa;.spd;.ps;.bepf;.map;.alias;.scale;.all;.upr";
	
	try {
	    Session session = Session.getTheSession();
	    
	    if (session.isIE()) {
		PolicyEngine.assertPermission(PermissionID.SYSTEM);
	    } else if (session.isNetscape()) {
		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		PrivilegeManager.enablePrivilege("UniversalFileRead");
	    }

	    Properties props = System.getProperties();

	    String os = props.getProperty("os.name");

	    String userHome = props.getProperty("user.home");
	    // When user.home ends in /Preferences, the Fonts folder beside it is searched:
	    // D/Preferences gives D/Fonts. Otherwise the Mac entry stays empty, and StringTokenizer
	    // drops the empty token.
	    if (userHome.endsWith(macUserPrefsDir)) {
		int x = userHome.lastIndexOf(macUserPrefsDir);
		String userDir = userHome.substring(0, x);
		macintoshPrefixes = userDir + "/Fonts";
		System.out.println(macintoshPrefixes);
	    }
	    ReaderPrefs.initialize();
    	
	    /* Read the font settings from the preferences; fall back to the
	       defaults when they are not set.
	    */
	    String preferenceSearchDirs = ReaderPrefs.getProperty("com.adobe.acrobat.util.fontDirectories", null);
	    String preferenceIgnoreFileExtension = ReaderPrefs.getProperty("com.adobe.acrobat.util.fontIgnoreExtensions", null);

	    //read font ignore extensions from preferences
	    if (preferenceIgnoreFileExtension == null)
		preferenceIgnoreFileExtension = defaultExtensionToIgnores;
	    setFontIgnoreFileExtensions(preferenceIgnoreFileExtension);
	    //read font search directories from preferences
	    if (preferenceSearchDirs == null) {
		preferenceSearchDirs = unixPrefixes + ";" + windowsPrefixes + ";" + macintoshPrefixes + ";" + javaOSPrefixes;
	    }
	    String validDirs = getValidSearchDirs(preferenceSearchDirs);
	    setSearchDirs(validDirs);
	} catch (Exception ex) {
	    // On any failure nothing is searched or ignored; with a blank list,
	    // createCacheFromFileSystem empties the cache.
	    setSearchDirs("");
	    setFontIgnoreFileExtensions("");
	}
    }

    public void setReporterFrame(Frame aFrame) {
	reporterFrame = aFrame;
    }

    /**
       This method will store the list of valid paths that one wishes to record fonts in.
       Note that is is an all or nothing device: either search it or don't.

     */
    public void setSearchDirs(String fontDirList) {
	searchDirList = fontDirList;
	// Replaces the whole list; empty tokens from doubled separators are skipped.
	searchDirs.removeAllElements();
	StringTokenizer st = new StringTokenizer(fontDirList, ";", false);
	while (st.hasMoreTokens()) {
	    searchDirs.addElement(st.nextToken());
	}
    }

    /**
       Store the <code>fontPath</code> of a Font Descriptor file
       that has the PostScript name of <code>fontName</code>. 

    */
    private void storeFont(String fontName, String fontPath, int k) {
	// A k of -1 stores under the bare name, and any other k appends an index. When the key holds a
	// different path, the call repeats with k+1, so a second file for Foo goes to Foo[0] and a
	// third to Foo[1]. The same path under the same key is not stored again.
	String ffName = fontName;
	if (k != -1)
	    ffName = getIndexedName(ffName, k);

	String existingFontPath = fonts.getProperty(ffName, null);

	if (existingFontPath ==  null) { // Always put in Font when there are no contenders
	    updateListeners(new FontCacheEvent(this, this, 
					       Util.getErrorString("Status:FoundFont", ffName, fontPath)),
			    STATUS_UPDATE);
	    fonts.put(ffName, fontPath);
	} else if (!existingFontPath.equals(fontPath)) {  // not the same filename
	    storeFont(fontName, fontPath, ++k);
	}
    }

    /**
       Send the event to every listener as the given kind of update.
     */
    private void updateListeners(FontCacheEvent e, int kind) {
	// Kinds other than STATUS_UPDATE and UPDATE_ENDED are ignored.
	for (int i = 0; i < listeners.size(); i++) {
	    FontCacheListener l = (FontCacheListener)listeners.elementAt(i);
	    switch (kind) {
	    case STATUS_UPDATE: 
		l.statusUpdate(e);
		break;
	    case  UPDATE_ENDED:
		l.updateEnded(e);
		break;
	    default: break;
	    }
	}
    }
    protected FontCache() {
	// The collections must exist before setPathsAndExtensions, since the setters call
	// removeAllElements on them.
	searchDirs = new Vector();
	ignoreFileExtensions = new Vector();
	fonts = new Properties();
	fontNotFoundOnServer  = new Properties();
	listeners = new Vector();
	setPathsAndExtensions();
    }

    public interface FontCacheListener extends EventListener {	

	public void statusUpdate(FontCacheEvent e);
	public void updateEnded(FontCacheEvent e);
    }
    
    /**Send this to listener to inform them of what is going on.
     */
    public static class FontCacheEvent extends EventObject {
	private final FontCache fontCache; 
	private String text;
	/**
	 * Built without text, so getText returns null; the code here uses this form for UPDATE_ENDED
	 * events.
	 */
	public FontCacheEvent(FontCache c, FontCache s) {
	    super(s);
	    fontCache = c;
	}
	public FontCacheEvent(FontCache c, FontCache s, String t) {
	    super(s);
	    fontCache = c;
	    text = t;
	}
	public String getText() {
	    return text;
	}
    }
}
