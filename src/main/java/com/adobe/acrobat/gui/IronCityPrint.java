/*
 * Lets the user send the open document to a print server over HTTP. The IronCityPrint constructor
 * reads the server path, last printer, shrink flag and script names from ReaderPrefs, then opens a
 * modal PrinterDialog. That dialog first builds a PrinterList, which fetches the printer list on a
 * background thread behind a cancelable wait dialog, and then parses the list into a Choice. If
 * the chosen printer's list line marks it as a fax, a FaxNumberDialog asks for the number. When
 * nothing is canceled, the choices are written back to ReaderPrefs and a PrintServerDoc runs on
 * its own thread, posting the PDF bytes or passing the document URL to the print script, and shows
 * the result in a message dialog.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.bytearray.ByteArray;
import com.adobe.acrobat.file.ByteArraySource;
import com.adobe.acrobat.util.Log;
import com.adobe.acrobat.util.Session;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.util.PEUtil;
import com.adobe.util.MemUtil;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

import netscape.security.PrivilegeManager;

// Iron City Printing Support

public class IronCityPrint {
	
	/**
	 * Builds the print request in its constructor and sends it when run on a separate thread;
	 * run() reads the fields the constructor set. It reads printPrinterScript from the enclosing
	 * instance, so that field must be set before one is created.
	 */
	class PrintServerDoc implements Runnable {
		private AcroViewContext context;
		private Frame frame;
		private URL fileURL = null;
		private ByteArray fileBytes = null;
		private Exception sourceError = null;
		private String urlString;
		private String options;
		private URL printURL;
		
		public PrintServerDoc(AcroViewContext cx, Frame f, String ps, 
							  String pp, int startPg, int endPg, int numPgs, 
							  boolean shrink,
							  String faxNum, boolean fineMode) 
		{
			this.context = cx;  frame = f;
			// If the document source cannot be resolved, the exception is kept and run() shows it
			// instead of sending anything.
			try {
			    ByteArraySource bas = 
				    context.getVByteArraySource().byteArraySourceValue(null);
				fileURL = bas.getURL();
				fileBytes = bas.getByteArray();
			}
			catch (Exception e2) { sourceError = e2; }

			// The request URL is the server path, a slash and the print script name, with query
			// options added. For printer "LaserA ", pages 2 to 5 of 10 and shrink on, the options
			// are "?printer=LaserA&startpage=2&endpage=5&shrink=on".
			urlString = ps + '/' + printPrinterScript;
			options = "?printer=" + URLEncoder.encode(pp.trim());
			// Page bounds are sent only when the range is not the whole document, so printing
			// pages 1 to numPgs leaves them out.
			if (startPg != 1 || endPg != numPgs)
				options += "&startpage=" + Integer.toString(startPg).trim()
				+ "&endpage=" + Integer.toString(endPg).trim();
			if (shrink)
				options += "&shrink=on";
			// Fine mode is sent only together with a nonempty fax number.
			if (faxNum != null && faxNum.length() > 0) {
				options += "&faxnum=" + URLEncoder.encode(faxNum.trim());
				if (fineMode)
					options += "&fine=on";
			}
		}

		public void run() {
			String status = Util.getDialogString("Print:Printing");
			// The server fetches the document itself only for an http or ftp URL; no URL, a file
			// URL or any other protocol means the bytes are posted instead.
			boolean postSource = fileURL == null;
			if (!postSource) {
				String protocol = fileURL.getProtocol();
				if (!protocol.equals("http") && 
					!protocol.equals("ftp"))
					postSource = true;
			}
			if (!postSource)
			    options += "&source=" +
				           URLEncoder.encode(fileURL.toExternalForm());

			HttpURLConnection urlConn = null;
            
			try {
				// A source failure from the constructor is rethrown here, so the catch below turns
				// its message into the error status.
				if (sourceError != null)
					throw sourceError;
				// Asks the host browser for network permission before connecting; which call is
				// made depends on the Session's browser check, and neither runs in any other host.
				Session s = Session.getTheSession();
				if (s.isIE())
					PolicyEngine.assertPermission(PermissionID.SYSTEM);
				else
				if (s.isNetscape())
					PrivilegeManager.enablePrivilege(
                                          "UniversalConnectWithRedirect");
				
				printURL = new URL(urlString + options);
				urlConn = (HttpURLConnection)printURL.openConnection();
		        // setFollowRedirects is static, so it changes the redirect default for every
		        // HttpURLConnection created afterwards in this JVM.
		        HttpURLConnection.setFollowRedirects(true);
                urlConn.setUseCaches(false);

				// Posts the whole document as application/pdf, with Content-Length taken from the
				// byte array, copying it through a 1 KB buffer.
				if (postSource) {
					InputStream is = fileBytes.getByteStream(0);
					int cread, length = fileBytes.getLength();
					urlConn.setRequestProperty("Content-Type",
						"application/pdf");
					urlConn.setRequestProperty("Content-Length",
						Integer.toString(length).trim());
					urlConn.setRequestMethod("POST");
					// Output must be enabled before getOutputStream is called, or the connection
					// will not supply a stream.
					urlConn.setDoOutput(true);
					OutputStream os = urlConn.getOutputStream();
					byte[] buf = MemUtil.allocByte(1024);
					while ( (cread = is.read(buf)) != -1) 
						os.write(buf,0,cread);
					is.close();
					os.close();
				}
				else { // if GET, just drain the response
					urlConn.setRequestMethod("GET");
					// Reading the body to its end completes the request; the content is discarded
					// and only the response code below matters.
					InputStream is = urlConn.getInputStream();
					while (is.read() >= 0);
					is.close();
				}
				// Any code other than 200 is reported with the server's message, or an empty one
				// when the server sends none.
				if (urlConn.getResponseCode() != 
					HttpURLConnection.HTTP_OK) {
					String error = urlConn.getResponseMessage();
					if (error == null)
						error = "";
					status =  Util.getDialogString("Print:Error", error);
				}
			} 
			catch (Exception e) {
				// Failures from the source, the permission calls or the connection all end here
				// with their message in the status.
				status = Util.getDialogString("Print:Error", e.getMessage());
			} 
			finally {
				// urlConn stays null when the failure came before openConnection, so there is
				// nothing to release.
				if (urlConn != null)
   					urlConn.disconnect();
			}	
			// The dialog appears on success and on failure; status still holds the printing text
			// when no error replaced it.
			MessageDialog md = new MessageDialog(
				frame, Util.getDialogString("Print:ServerPrinting"), status);
		   	md.setVisible(true);
		}
	}

	/**
	 * Modal dialog that loads the server's printers, lets the user pick one and the shrink option,
	 * and asks for a fax number when the pick is a fax. All work, including showing the dialog,
	 * happens in the constructor; callers check didUserCancel before reading the getters.
	 */
	static class PrinterDialog extends BasicDialog {

		private final IronCityPrint owner;

		private String server;
		private String printer;
		private String printerList;
		private String faxNumber;
		private boolean fineMode;

		private Choice fPrinterBox;
		private Checkbox fShrink;
		private Frame frame;
	    private Panel gridPanel;
	    private GridBagLayout grid;
	    private GridBagConstraints c;

		public PrinterDialog(
			IronCityPrint owner, Frame parent,
			String tServer, String tPrinter, 
			int startPg, int endPg, int numPages, boolean shrinkToFit) {
			super(parent, Util.getDialogString("Print:PrintServer"), true);
			// owner must be set before PrinterList is built, because the list loader reads the
			// list script name through it.
			this.owner = owner;
			faxNumber = null;  fineMode = false;

			frame = parent;
			server = tServer;
			printer = tPrinter;

			// Blocks until the list has loaded, failed or been canceled; on cancel the dialog is
			// never laid out or shown.
			PrinterList pl = new PrinterList(parent, server);
			wasCanceled = pl.didUserCancel();
			if (!wasCanceled) {
				server = pl.getServer();
				printerList = pl.getList();

				String list = new String(printerList);
				String s, defPrinter = null;
				int nl;
				Vector printers = new Vector();
				// Parses the list a line at a time: "default=X" names the default, "name=X" or
				// "name=X:opts" adds X without the options, and any other nonempty line is taken
				// as a name. For "name=Fax1:fax=on", ':' is at index 9, so the entry is "Fax1".
				while (list.length() != 0) {
					if ((nl = list.indexOf('\n')) < 0) {
						s = list;
						list = "";
					} else {
						s = list.substring(0, nl);
						list = list.substring(nl+1);
					}
					if (s.startsWith("default="))
						defPrinter = s.substring(8);
					else if (s.startsWith("name=")) {
						if ((nl = s.indexOf(':')) > 0) 
						   printers.addElement(s.substring(5, nl));
						else
						   printers.addElement(s.substring(5));
					} else if (s.length() != 0)
						printers.addElement(s);
				}

				// The selection prefers the last used printer, then the server's default, then the
				// first entry; with an empty list the index 0 is never used, due to the size check
				// below.
				int curPrinterInList = printers.indexOf(tPrinter);
				if (curPrinterInList < 0)
					curPrinterInList = printers.indexOf(defPrinter);
				if (curPrinterInList < 0)
					curPrinterInList = 0;

				// Removes whatever the base dialog had placed before this layout is built.
				removeAll();
				setLayout(new BorderLayout(5,5));
				
				createGridPanel();

				fPrinterBox = new Choice();
				for (int i = 0; i < printers.size(); i++)
					fPrinterBox.addItem((String)printers.elementAt(i));
				if (printers.size() > 0)
					fPrinterBox.select
						((String)printers.elementAt(curPrinterInList));
				addRow(Util.getDialogString("Print:SelectPrinter"),
								fPrinterBox);

				fShrink =
					new Checkbox(Util.getDialogString("Print:ShrinkToFit"));
				fShrink.setState(shrinkToFit);
				addRow(fShrink);
 
				add(okCancelPanel, "South");
				add(gridPanel, "Center");

				pack();
				setResizable(false);
				setVisible(true);
			}
		}

// for printer UI

		private void addRow(Component c) {
			// The parameter c hides the shared constraints field, so the field is reached as
			// this.c. The component gets a row of its own, left aligned at its natural size, and
			// fill stays NONE for any later row.
			this.c.gridwidth = GridBagConstraints.REMAINDER;
			this.c.gridheight = 1;
			this.c.weightx = 1.0;
			this.c.anchor = GridBagConstraints.WEST;
			this.c.fill = GridBagConstraints.NONE;
			grid.setConstraints(c, this.c);
			gridPanel.add(c);
		}

		/**
		 * Puts a right-aligned label in one cell and the component in the rest of the row, both
		 * two grid rows tall, using whatever fill the shared constraints currently hold.
		 */
		private void addRow(String label, Component c) {
			this.c.gridwidth = 1;
			this.c.gridheight = 2;
			this.c.weightx = 1.0;
			Label l = new Label(label, Label.RIGHT);
			grid.setConstraints(l, this.c);
			gridPanel.add(l);
			this.c.gridwidth = GridBagConstraints.REMAINDER;
			grid.setConstraints(c, this.c);
			gridPanel.add(c);
		}

// for fax

		private void checkForFax(String printer, String printerList) {
			// Looks up the printer's "name=" line in the raw list text and treats it as a fax when
			// ":fax=on" appears after the start of that line. Canceling the number prompt sets
			// wasCanceled, which ok() checks right after this call.
			String myName = "name=" + printer;
			int nameStart = printerList.indexOf(myName);
			if (nameStart >= 0) {
				String prNameToEOL = printerList.substring(nameStart);
				// Cutting at the line end keeps options belonging to later printers from being
				// matched.
				int cr = prNameToEOL.indexOf('\n');
				if (cr > 0)
					prNameToEOL = prNameToEOL.substring(0,cr);
                if (prNameToEOL.indexOf(":fax=on") > 0) {
					// the printer is a fax, ask for the number
					FaxNumberDialog fnd =
						new FaxNumberDialog(this, frame);
					if (fnd.didUserCancel())
						wasCanceled = true;
					else {
						faxNumber = fnd.getFaxNumber();
						fineMode = fnd.getFineMode();
					}
				}
			}
		}

		/**
		 * Creates the panel, its layout and the single constraints object that both addRow methods
		 * change and reuse, so it must run before either of them.
		 */
		private void createGridPanel() {
		    gridPanel = new Panel();
		    grid = new GridBagLayout();
		    c = new GridBagConstraints();
			gridPanel.setLayout(grid);
			c.insets = new Insets(1, 4, 1, 4);
			c.fill = GridBagConstraints.BOTH;
		}

		public String getFaxNumber() {
			return faxNumber;
		}

		public boolean getFineMode() {
			return fineMode;
		}

		public String getPrinter() {
			return printer;
		}

		public String getServer() {
			return server;
		}

		public boolean getShrinkToFit() {
			// fShrink exists only when the dialog was built, that is when didUserCancel is false.
			return fShrink.getState();
		}

		/**
		 * The chosen printer is read before the fax check. If the fax prompt is canceled, or the
		 * list had no printer to choose, super.ok() is not called.
		 */
		public void ok() {
			printer = fPrinterBox.getSelectedItem();
			if (printer == null)
				{ cancel(); return; }
			if (!wasCanceled) {
			    checkForFax(printer, printerList);
				if (wasCanceled)
					{ cancel(); return; }	// the whole print is canceled
			}
			super.ok();
		}

		/**
		 * Modal prompt for a fax number and fine mode, prefilled from ReaderPrefs. The values are
		 * captured only in ok(), so after a cancel the getters return null and false.
		 */
		static class FaxNumberDialog extends BasicDialog {

			private final PrinterDialog owner;

			private TextField fNumber;
			private Checkbox fFineMode;
			private String faxNumber;
			private boolean fineMode;
		
			public FaxNumberDialog(PrinterDialog owner, Frame parent) {

				super(parent, Util.getDialogString("Print:FaxNumber"), true);
				this.owner = owner;
				setLayout(new BorderLayout(5, 5));				

				fNumber = new TextField(ReaderPrefs.fLastFaxNumber, 20);
				fNumber.setEditable(true);
				fNumber.addActionListener(this);
				fNumber.addKeyListener(this);
				fFineMode = new Checkbox(Util.getDialogString("Print:FineMode"));
				fFineMode.setState(ReaderPrefs.fFaxFineMode);
					
				add(okCancelPanel, BorderLayout.SOUTH);
				add(fNumber, BorderLayout.NORTH);
				add(fFineMode, BorderLayout.CENTER);

 				pack();
				setResizable(false);
				setVisible(true);
			}

			public String getFaxNumber() {
				return faxNumber;
			}

			public boolean getFineMode() {
				return fineMode;
			}

			/**
			 * Enter in the number field confirms the dialog; every other key goes to the base
			 * handling.
			 */
			public void keyReleased(KeyEvent e) {
				if (e.getComponent() == fNumber && 
					e.getKeyCode() == KeyEvent.VK_ENTER)
					ok();
				else
					super.keyReleased(e);
			}

			public void ok() {
			    // Both values are copied from the controls before the base ok() runs.
			    faxNumber = fNumber.getText();
			    fineMode = fFineMode.getState();
                super.ok();
			}
        }

		/**
		 * Loads the printer list, holding its constructor behind a cancelable wait dialog while a
		 * LoadURLdata thread reads from the server. The loader reports back through
		 * actionPerformed, which sets loadComplete and the result fields that the constructor then
		 * inspects.
		 */
		class PrinterList implements ActionListener {
		
			/**
			 * Reads the whole response of a URL into a byte array on its own thread, then fires
			 * one action event whose command is "OK", "IOException" or "Exception".
			 */
			class LoadURLdata implements Runnable  {
				private String dataURI;
				private byte[] dataBytes = null;
				transient ActionListener actionListener;
		
				public LoadURLdata(String dataURI) {
					this.dataURI = dataURI;
				}

				public synchronized void addActionListener(ActionListener l)
				{
					// AWTEventMulticaster chains listeners, so each one registered receives the
					// completion event.
					actionListener = AWTEventMulticaster.add(actionListener, l);
				}
		
				public byte[] getDataBytes()
				{
					return dataBytes;
				}
		
				public synchronized void removeActionListener(
														  ActionListener l) {
					actionListener = AWTEventMulticaster.remove(actionListener, l);
				}
		
				public void run() {
					byte[] buf = MemUtil.allocByte(512);
					int read;
					int total = 0;
					// Starts empty, so a failure before any data leaves an empty array rather than
					// null.
					dataBytes = new byte[0];
					InputStream in = null;
					String errorString = "OK";
		
					try {
						// Same host permission request as the print path, needed before the
						// connection opens.
						Session s = Session.getTheSession();
						if (s.isIE())
							PolicyEngine.assertPermission(PermissionID.SYSTEM);
						else
						if (s.isNetscape())
							PrivilegeManager.enablePrivilege(
                                  "UniversalConnectWithRedirect");
							
						URL URLd = new URL(dataURI);
						URLConnection URLConn = URLd.openConnection();
						URLConn.setUseCaches(false);
						in = URLConn.getInputStream();
		
						for (;;) {
							read = in.read(buf);
							if (read == -1)
								break;
							// The array grows by one copy per chunk. Three 512-byte reads give
							// arrays of 512, 1024 and 1536 bytes. An empty response leaves
							// dataBytes empty.
							byte[] tmp = MemUtil.allocByte(total+read);
							if (total != 0) {
								System.arraycopy(dataBytes, 0, tmp, 0, total);
							}
							System.arraycopy(buf, 0, tmp, total, read);
							dataBytes = tmp;
							total += read;
						}
					} 
					catch (IOException e) {
						errorString = "IOException";
					}
					catch (Exception e) {
						errorString = "Exception";
					}
					finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e2) {}
						}
						// Fired from finally, so exactly one event goes out whether reading
						// succeeded or failed, and it runs on this loader thread.
						if (actionListener != null) {
							ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, errorString);
							actionListener.actionPerformed(ae);
						}
					}
				}
			}    // class LoadURLdata

		    private Frame frame;
		    
			private boolean wasCanceled = false;
			/**
			 * volatile because actionPerformed sets it on the loader thread while the constructor
			 * reads it on the calling thread.
			 */
			private volatile boolean loadComplete;
			private LoadURLdata loader;
			private String printers;
			private String server;
			private boolean badURL, otherError;
			private MessageDialog waitDialog;
			
			public PrinterList(Frame frame, String server)
			{
				this.frame = frame;
				this.server = server;

				// The body runs once: it breaks on success or cancel, and otherwise shows the
				// failure message and sets wasCanceled, which ends the loop.
				while (!wasCanceled) {
					printers = null;
					otherError = false;		// other exception true
					badURL = false;			// IOException true
					loadComplete = false;
					// The list URL is the server path, a slash and the list script name held by
					// the PrinterDialog's owner.
					loader = new LoadURLdata(server + '/' + owner.getPrinterScript);
					loader.addActionListener(this);
					// The wait dialog exists before the thread starts, so even a very fast load
					// finds it in actionPerformed and disposes it.
					waitDialog = new MessageDialog(frame, 
						  Util.getDialogString("Print:ServerPrinting"),
						  Util.getDialogString("Print:ListLoad"), 
						  PEUtil.getString("General:Cancel"));
					Thread t = new Thread(loader);
					t.setPriority(t.getPriority()-1);
					t.start();
					
					// The cursor change and the wait dialog are skipped when the load has already
					// finished; loadComplete is checked again right before runDialog for a load
					// that finished meanwhile.
					if (!loadComplete) {
						frame.setCursor(Cursor.getPredefinedCursor(
											Cursor.WAIT_CURSOR)); 
						if (!loadComplete)
							waitDialog.runDialog();
						frame.setCursor(Cursor.getDefaultCursor());  
					}
					// Closing the wait dialog with Cancel before the loader reports leaves
					// loadComplete false, which counts as a cancel. A load that ended in an error
					// leaves printers null and falls through to the failure message.
					wasCanceled = !loadComplete;
					waitDialog = null;
					if (wasCanceled || printers != null)
						break;
					
					// must have failed, tell user
		
					MessageDialog md = new MessageDialog(
								 frame, 
								 Util.getDialogString("Print:ServerPrinting"),
								 Util.getDialogString("Print:CantLoadList"));
		   			md.setVisible(true);	
					
					wasCanceled = true;
				} // while

			} // constructor
			
			public synchronized void actionPerformed(ActionEvent e) {
				// Runs on the loader thread. For "OK" the bytes become the list text in the
				// platform's default charset.
				String command = e.getActionCommand();
				loadComplete = true; 
				if (command.equals("OK"))
					printers = new String(loader.getDataBytes());
				else if (command.equals("IOException"))
					badURL = true;
				else
					otherError = true;
				// Disposed on the event thread, which runs it only after a runDialog that has begun
				// there, so a dialog opened just after this does not stay open.
				if (waitDialog != null) {
					final MessageDialog done = waitDialog;
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							done.dispose();
						}
					});
				}
			}
			
			public boolean didUserCancel()
			{
				return wasCanceled;
			}

			public String getList()
			{
				// Carriage returns become newlines, so CRLF line ends yield empty lines, which the
				// parser in PrinterDialog skips. Only valid when didUserCancel is false, since
				// printers is null otherwise.
				return printers.replace('\r', '\n');
			}
			
			public String getServer()
			{
				return server;
			}

		}    // class PrinterList

	}    // class PrinterDialog

    private boolean canceled = false;
    private Frame parent;
    private AcroViewContext context;
    private String lastServer = null;
    private String lastPrinter = null;
    private String getPrinterScript = null;
    private String printPrinterScript = null;
    private boolean shrinkToFit;

	/**
	 * The whole flow runs in this constructor; didUserCancel afterwards tells the caller whether
	 * the dialog was canceled.
	 */
	public IronCityPrint(AcroViewContext cx, Properties props,
						 int startPg, int endPg, int numPages) {
		context = cx;
		parent = PEUtil.getFrame(PEUtil.getFrame(context.getRootComponent()));

        lastServer = ReaderPrefs.fPrintServerPath;
        lastPrinter = ReaderPrefs.fLastPrinter;
        shrinkToFit = ReaderPrefs.fShrinkToFit;

        // Both script names must be set before the dialog opens, since the list loader and
        // PrintServerDoc read them from this instance.
        getPrinterScript = ReaderPrefs.fPrintServerGetPrinters;
        printPrinterScript = ReaderPrefs.fPrintServerPrint;

		PrinterDialog pd =
			new PrinterDialog(this, parent, lastServer, lastPrinter, 
							  startPg, endPg, numPages, shrinkToFit);
		if (pd.didUserCancel())
			canceled = true;
		else {
			canceled = false;
        	ReaderPrefs.fPrintServerPath = pd.getServer();
    	    ReaderPrefs.fLastPrinter = pd.getPrinter();
	        ReaderPrefs.fShrinkToFit = pd.getShrinkToFit();
	        // The fax settings are kept for the next fax when this printer is no fax.
	        if (pd.getFaxNumber() != null) {
		        ReaderPrefs.fFaxFineMode = pd.getFineMode();
		        ReaderPrefs.fLastFaxNumber = pd.getFaxNumber();
	        }
        	// The document source is resolved here on the calling thread, in PrintServerDoc's
        	// constructor; only the network work runs on the new thread.
        	PrintServerDoc psd = new PrintServerDoc(cx, parent, 
				ReaderPrefs.fPrintServerPath,
				ReaderPrefs.fLastPrinter, startPg, endPg, numPages,
				ReaderPrefs.fShrinkToFit, pd.getFaxNumber(), 
				ReaderPrefs.fFaxFineMode);
	        // Thread permission is requested before the print thread starts; if the request
	        // throws, the error is only logged and the thread is never started.
	        try {
				Session s = Session.getTheSession();
				if (s.isIE())
					PolicyEngine.assertPermission(PermissionID.SYSTEM);
				else
				if (s.isNetscape())
					PrivilegeManager.enablePrivilege("UniversalThreadAccess");

	            Thread t = new Thread(psd);
	            t.setPriority(t.getPriority()-1);
	            t.start();
	        }
	        catch (Exception e1) {
		        Log.clog(
		        	 "IronCityPrint: refused " + e1);
			}
    	}
	}
	
	public boolean didUserCancel()
	{
		return canceled;
	}
}
