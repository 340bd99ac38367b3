/*
 * Builds a tabbed preferences dialog whose controls mirror reader settings: populate() copies
 * stored values from ReaderPrefs into the controls, and ok() runs applyPrefs(), which first calls
 * validatePrefs() and then writes each control back through the inherited transaction. Choice
 * items show localized labels while the stored values are keys; the cmd table built by
 * initCommands maps keys to labels, and getCommand does the reverse lookup. The constructor must
 * call initCommands and createGridPanels before the element builders, since those builders fill
 * the group containers. Nested panel classes hold the help-site fields, the font source list, a
 * panel with settable margins and a text field that caps its length.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.FontCache;
import com.adobe.acrobat.util.Log;
import com.adobe.acrobat.util.QuickSort;
import com.adobe.acrobat.util.Util;
import com.adobe.pe.awt.LightWeightPanel;
import com.adobe.pe.awt.MessageDialog;
import com.adobe.pe.awt.MultilineLabel;
import com.adobe.pe.util.PEUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Extends the transaction dialog and listens to item changes so the greek-text checkbox can enable
 * or disable its pixel-limit field.
 */
public
class PrefsDialog extends TransactionDialog implements ItemListener
	{
	private TabbedPane                  tabs;
	/**
	 * Initialized from the inherited frame field after the superclass constructor has run; used as
	 * the parent for the error and font-policy dialogs.
	 */
	private Frame                       parent = frame;
	private Choice                      pageLayout;
	/**
	 * Maps stored preference keys to localized labels; filled by initCommands and read in both
	 * directions by populate and getCommand.
	 */
	private Properties                  cmd;
	private Choice                      defaultZoom;
	private Choice                      maxZoom;
	private Choice                      font;
	private Choice                      pageUnits;
	private Checkbox                    fDisplayLarge;
	private Checkbox                    fGreekText;
	/**
	 * Built with a two-character cap, so the largest limit a user can type is 99.
	 */
	private TextFieldWithLimit          fGreekTextLimit;
	private Checkbox                    fDisplayOpenDlg;
	private Button				        refresh;	
	private Button                      setFonts;
	private Button                      reset;
	private GroupBox                    localFonts;
	private FontSourcePanel             fontSourcePanel;
	private HelpSystemPanel             helpSystemPanel;
	/**
	 * Stays null unless proxy settings were enabled when the dialog was built, so every use checks
	 * it.
	 */
	private ProxyPanel                  proxyTab;	
	private Container                   display;
	private Container                   magnification;
	private Container                   options;
	private Container                   main;
	private InsetPanel                  fonts;
	private GridBagLayout               gDisplay;
	private GridBagLayout               gMagnification;
	private GridBagLayout               gOptions;
	private GridBagLayout               gMain;
	/**
	 * Each group reuses one constraints object across its rows, so a setting left by one addRow
	 * call carries into the next unless it is overwritten.
	 */
	private GridBagConstraints          cDisplay;
	private GridBagConstraints          cMagnification;
	private GridBagConstraints          cOptions;
	private GridBagConstraints          cMain;



/**
 * Builds every tab up front; the controls are loaded with stored values separately, by populate.
 */
PrefsDialog(AcroViewContext context) {
	super(PEUtil.getFrame(context.getRootComponent()), Util.getDialogString("Prefs:GeneralPrefs"));
	
	// Must run first, because populate and getCommand both depend on the label table.
	initCommands();

	setLayout (new BorderLayout (5,5));

	// Create our grid panels then prepare each canvas
	createGridPanels();
	
	// The display group
	createDisplayElements();
	
	// The magnification group
	createMagnificationElements();
	
	// The options group
	createOptionsElements();

	// The help system tab
	createHelpElements();

	// The acrobat fonts tab
	createAcrobatFontElements();

	// The local fonts tab
	createLocalFontElements();

	// Configure our main panel
	addRowFill(main, gMain, cMain, display, 1);	
	// Top insets of 1, 15 and 15 pixels space the three groups down the Document tab.
	addRowFill(main, gMain, cMain, magnification, 15);
	addRowFill(main, gMain, cMain, options, 15);

	// Create our tab panel and all of its pages
	tabs = new TabbedPane();
	tabs.addTab("Document", main);
	tabs.addTab("Help System", helpSystemPanel);
	tabs.addTab("Acrobat Fonts", fontSourcePanel);	
	tabs.addTab("Local Fonts", fonts);	
	// The proxy tab is added only if the setting is on at construction; changing the setting later
	// neither adds nor removes it.
	if (ReaderPrefs.getEnableProxySettings()) {
		proxyTab = new ProxyPanel();	
		tabs.addTab("Proxy", proxyTab); 
	}  
	// Opens on the Document tab, named by the same title string given to addTab.
	tabs.selectTab( "Document");

	// Compose the dialog
	add(tabs, "Center");
	add(okCancelPanel, "South");
	
	setResizable(false);
}


/**
 * Routes button clicks by source: the font-policy, reset and browse buttons are handled here, and
 * all other events go to the superclass.
 */
public
void actionPerformed(ActionEvent event)
	{
	if (event.getSource() == this.setFonts) {
		FontPolicyDialog dialog;
		dialog = new FontPolicyDialog(parent);
		dialog.setModal(true);
	}else if (event.getSource() == this.reset) {
		try {
			// Restores stored defaults and then reloads every control from them, so edits not yet
			// applied are discarded; a failure shows an error dialog instead.
			ReaderPrefs.restoreDefaults();
			populate();
		} catch (Exception e) {
			new ErrorDialog(parent, e);
		}
	} else if (event.getSource() == this.helpSystemPanel.browse) {
		try {
			// The file dialog opens at this dialog's top-left corner, and show blocks until the
			// user picks a file or cancels.
			FileDialog fd = new FileDialog(frame);
			fd.setLocation(getBounds().x, getBounds().y);
			fd.show();
			String dir = fd.getDirectory();
			String file = fd.getFile();
			// Cancelling leaves the directory or file null, so the browser field keeps its old
			// text; otherwise the two parts are joined directly, with no separator added.
			if (dir != null && file != null) {
				helpSystemPanel.browser.setText(dir + file);
			}
			} catch (Exception e){
				new ErrorDialog(parent, e);
			}
	} else {   
		super.actionPerformed(event);
	}
}


/**
 * Appends a percent sign only to numeric labels: "125" becomes "125%", while a label starting with
 * a letter is returned unchanged. An empty string makes charAt throw
 * StringIndexOutOfBoundsException.
 */
private
String addPercent(String zoom) {
	if (Character.isDigit(zoom.charAt(0))) {
		zoom += "%";
	}
	return zoom;
}


/**
 * Places one component on a row of its own, left-aligned at its natural size.
 */
private
void addRow(Container parent, GridBagLayout l, GridBagConstraints c, Component comp)
	{

	// Common to all tabs

	c.gridwidth = GridBagConstraints.REMAINDER;		// Last in row
	c.gridheight = 1;	
	c.weightx = 1.0;		// Make next to last column "friendly"
	c.anchor = c.WEST;
	c.fill = c.NONE;		// No component fill this time

	l.setConstraints(comp, c);		// Set constraints on current component
	parent.add(comp);				// Add it to viewport

	} /* method addRow */



/**
 * Places two components side by side, with the second closing the row; both are two cells tall and
 * keep whatever anchor and fill the constraints already hold.
 */
private
void addRow(Container parent, GridBagLayout l, GridBagConstraints c, Component comp1, Component comp2)
	{
	
	// Common to all tabs

	c.gridwidth = 1;		// first of two
	c.gridheight = 2;	
	c.weightx = 1.0;		// Make next to last column "friendly"
	l.setConstraints(comp1, c);		// Set constraints for the first component
	parent.add(comp1);				// Add it to viewport

	c.gridwidth = GridBagConstraints.REMAINDER;		// Last in row
	l.setConstraints(comp2, c);		// Set constraints on current component
	parent.add(comp2);				// Add it to viewport

	} /* method addRow */



private
void addRow(Container parent, GridBagLayout l, GridBagConstraints c, String text, Component comp)
	{
	// Defaults the label to right alignment so labels line up against their controls.
	addRow(parent, l, c, text, comp, Label.RIGHT);
	}



/**
 * Creates a label in the first cell and the control in the last; GridBagLayout.setConstraints
 * stores a copy of c, so changing gridwidth between the two adds does not alter the label's cell.
 */
private
void addRow(Container parent, GridBagLayout l, GridBagConstraints c, String text, Component comp, int align)
	{
	
	// Common to all tabs

	c.gridwidth = 1;		// first of two
	c.gridheight = 2;	
	c.weightx = 1.0;		// Make next to last column "friendly"
	Label label = new Label(text, align);
	l.setConstraints(label, c);		// Set constraints for the label
	parent.add(label);				// Add it to viewport

	c.gridwidth = GridBagConstraints.REMAINDER;		// Last in row
	l.setConstraints(comp, c);		// Set constraints on current component
	parent.add(comp);				// Add it to viewport

	} /* method addRow */



/**
 * Adds a whole group box that spans the row and stretches horizontally, with 10 extra pixels of
 * internal height and the given top gap; the insets it sets stay on c for later calls.
 */
private
void addRowFill(Container parent, GridBagLayout l, GridBagConstraints c, Component comp, int top)
	{

	// Common to all tabs
	
	c.gridwidth = GridBagConstraints.REMAINDER;		// Last in row
	c.gridheight = 1;	
	c.weightx = 1.0;		// Make next to last column "friendly"
	c.ipady = 10;
	c.anchor = c.WEST;
	c.fill = c.HORIZONTAL;	// This extra space is for filling groups horizontally
	c.insets = new Insets(top, 4, 1, 4);

	l.setConstraints(comp, c);		// Set constraints on current component
	parent.add(comp);				// Add it to viewport

	} /* method addRowFill */



/**
 * Writes every control into its preference through the inherited transaction and returns true, or
 * returns false before writing anything when validation fails; parse errors and preference
 * failures propagate to the caller.
 */
public
boolean applyPrefs() throws Exception {
	
	// run through all the prefs and make the changes.

	if (!validatePrefs())
		return false;

	// getCommand turns the selected label back into its stored key, so the Continuous label
	// becomes "OneColumn".
	ReaderPrefs.fDefPageLayout.setStringValue(transaction, getCommand(pageLayout.getSelectedItem()));
	
	// The default zoom is stored as a full spec, so its percent sign is stripped before
	// validation.
	ZoomValueSpec defSpec = ZoomValueSpec.validateSpec(removePercent(defaultZoom.getSelectedItem()), false);
	ReaderPrefs.fDefaultZoom.setZoomValueSpecValue(transaction, defSpec);
	
	// Only the numeric zoom level of this spec is stored, as a double.
	ZoomValueSpec maxSpec  = ZoomValueSpec.validateSpec(maxZoom.getSelectedItem(), false);
	ReaderPrefs.fMaxVisibleZoom.setDoubleValue(transaction, maxSpec.zoomLevel);
	
	ReaderPrefs.fSubstitutionFont.setStringValue(transaction, getCommand(font.getSelectedItem()));
	ReaderPrefs.fPageUnitsStr.setStringValue(transaction, getCommand(pageUnits.getSelectedItem()));
	ReaderPrefs.fDisplayLargeImages.setBooleanValue(transaction, fDisplayLarge.getState());
	ReaderPrefs.fGreekText.setBooleanValue(transaction, fGreekText.getState());
	ReaderPrefs.fGreekTextLimit.setIntValue(transaction, Integer.parseInt(fGreekTextLimit.getText().trim()));
	ReaderPrefs.fShowOpenDialogOnStartup.setBooleanValue(transaction, fDisplayOpenDlg.getState());
	
	String newURL = this.helpSystemPanel.sitePrefs.getText().trim();
	// A changed site URL reloads the site properties, then re-reads the settings that may come
	// from them: the proxy tab and the font source field.
	if (!ReaderPrefs.fSitePrefsURL.equals(newURL)) {
		ReaderPrefs.fSitePrefsURL = newURL;
		ReaderPrefs.refreshSiteProperties();
		if (ReaderPrefs.getEnableProxySettings() && proxyTab != null) {
			proxyTab.init();	
		}
		this.fontSourcePanel.setSource(ReaderPrefs.getAcrobatFontsSource());
	}

	ReaderPrefs.fSitePrefsURL = this.helpSystemPanel.sitePrefs.getText().trim();
	ReaderPrefs.fHelpFileURL = this.helpSystemPanel.helpURL.getText().trim();
	ReaderPrefs.fLicenseFileURL = this.helpSystemPanel.licenseURL.getText().trim();
	// Runs after the site refresh above, so the font source saved is whatever the field holds now,
	// including a value just reloaded from the site.
	ReaderPrefs.setAcrobatFontsSource(this.fontSourcePanel.getSource());	
	if ( ReaderPrefs.getEnableProxySettings() && proxyTab != null) {
			proxyTab.save();	
	}
	ReaderPrefs.fBrowser = this.helpSystemPanel.browser.getText().trim();

	return true;
}


/**
 * Replaces the button row with a 1x3 grid ordered Reset, OK, Cancel; the reset button exists only
 * after this runs, and its clicks go to actionPerformed.
 */
protected 
void arrangeButtons() {
	
	buttons.setLayout(new GridLayout( 1, 3, 5, 5));
	reset = new Button(Util.getDialogString("Prefs:Reset"));
	reset.addActionListener(this);
	buttons.add (reset);
	buttons.add( ok);
	buttons.add( cancel);
}


private 
void createAcrobatFontElements() {
	this.fontSourcePanel = new FontSourcePanel(this);
}


/**
 * Fills the Display group with the page-layout and units choices and a row that holds the
 * greek-text checkbox, its limit field and a pixels label.
 */
private
void createDisplayElements() {
	// Page layout combobox

	pageLayout = new Choice();
	// The listener is registered here, but itemStateChanged acts only on the greek-text checkbox.
	pageLayout.addItemListener(this);
	pageLayout.addItem(Util.getDialogString("PageView:SinglePage"));
	pageLayout.addItem(Util.getDialogString("PageView:Continuous"));
	pageLayout.addItem(Util.getDialogString("PageView:FacingPages"));
	addRow(display, gDisplay, cDisplay, Util.getDialogString("PageView:DefaultLayout"), pageLayout);

	
	// Units combobox

	pageUnits = new Choice();
	pageUnits.addItem(Util.getDialogString("Units:Inches"));
	pageUnits.addItem(Util.getDialogString("Units:Millimeters"));
	pageUnits.addItem(Util.getDialogString("Units:Points"));
	addRow(display, gDisplay, cDisplay, Util.getDialogString("Units:PageUnits"), pageUnits);

	
	// Font combobox

	font = new Choice();
	font.addItem(Util.getDialogString("Text:Sans&Serif"));
	font.addItem(Util.getDialogString("Text:Sans"));
	font.addItem(Util.getDialogString("Text:Serif"));

	// The next few elements are kinda complicated so we'll construct the group commonly used in a panel

	Container p = new LightWeightPanel ();
	// Zero gaps keep the checkbox, field and label tight together in one cell.
	p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	fGreekText = new Checkbox(Util.getDialogString("Text:GreekText"));
	fGreekText.addItemListener(this);
	
	Label l = new Label(Util.getDialogString("Text:Pixels"));
	// Three columns wide, but at most two characters are kept.
	fGreekTextLimit = new TextFieldWithLimit(this, "", 3, 2);
	
	// Greek Text #pixels
	p.add(fGreekText);
	p.add(fGreekTextLimit);
	p.add(l);

	addRow(display, gDisplay, cDisplay, p);
	
	fDisplayLarge = new Checkbox(Util.getDialogString("Prefs:DisplayLargeImages"));


} /* method createDisplayElements */



/**
 * Creates the three group boxes, the fonts tab panel and the main Document panel with their
 * layouts and starting constraints; it must run before any element builder adds to them.
 */
private
void createGridPanels()
	{
	// Code common to all: get container, layout manager, and contraints

	// The Display grid panel
	{
	display = new GroupBox(Util.getDialogString("Prefs:Display"));
	gDisplay = new GridBagLayout();
	cDisplay = new GridBagConstraints();
	display.setLayout(gDisplay);

	cDisplay.insets = new Insets(1, 4, 1, 4);  // Inset for spacing
	// Let the fields fill the whole cell
	cDisplay.fill   = GridBagConstraints.BOTH;
	}
	// The magnification grid panel
	{
	magnification = new GroupBox(Util.getDialogString("Zoom:Magnification"));
	gMagnification = new GridBagLayout();
	cMagnification = new GridBagConstraints();
	magnification.setLayout(gMagnification);

	cMagnification.insets = new Insets(1, 4, 1, 4);  // Inset for spacing
	// Let the fields fill the whole cell
	cMagnification.fill   = GridBagConstraints.BOTH;
	}
	// The options grid panel
	{
	options = new GroupBox(Util.getDialogString("Prefs:Options"));
	gOptions = new GridBagLayout();
	cOptions = new GridBagConstraints();
	options.setLayout(gOptions);

	cOptions.insets = new Insets(1, 4, 1, 4);  // Inset for spacing
	// Let the fields fill the whole cell
	cOptions.fill   = GridBagConstraints.BOTH;
	}
	{
	fonts = new InsetPanel (this, new RowLayout(20));
	// InsetPanel reports these insets to its layout, giving a 10-pixel margin on all sides in
	// place of its default.
	fonts.setInsets(new Insets(10, 10, 10, 10));
	}
	{
	main = new LightWeightPanel ();
	gMain = new GridBagLayout();
	cMain = new GridBagConstraints();
	main.setLayout(gMain);

	// Let the fields fill the whole cell
	cMain.fill   = GridBagConstraints.BOTH;
	}
	}



private void createHelpElements() {
	this.helpSystemPanel = new HelpSystemPanel(this);
}


/**
 * Builds the Local Fonts tab: an explanation label and a button that opens the font policy dialog,
 * inside a group added to the fonts panel.
 */
private
void createLocalFontElements() {
	this.fontSourcePanel = new FontSourcePanel(this);

	localFonts = new GroupBox("Local System Fonts");
	localFonts.setInsets(new Insets(20, 10, 10, 10));
	localFonts.setLayout(new RowLayout(20));
	MultilineLabel line1 = new MultilineLabel(Util.getDialogString("Prefs:LocalFontsExplained"), -1);
	localFonts.add(line1);
	this.setFonts = new Button (Util.getDialogString("Prefs:FontsButton"));
	setFonts.addActionListener(this);
	// The dialog also listens to keys on this button, and keyReleased passes them to the
	// superclass.
	setFonts.addKeyListener(this);
	localFonts.add(setFonts);
	this.fonts.add(localFonts);
}


/**
 * Fills the default-zoom choice with every non-null table entry, labelled through addPercent, and
 * adds it to the Magnification group; the max-zoom choice is then built from the same table.
 */
private
void createMagnificationElements()
	{
	defaultZoom = new Choice();
	// We skip the last zoom spec with a null value
	ZoomValueSpec zoomSpec = null;

	for (int i = 0; i < ZoomValueSpec.zoomValuesTable.length; i++) {
		zoomSpec = ZoomValueSpec.zoomValuesTable[i];
		if (zoomSpec != null)
			defaultZoom.addItem(addPercent(zoomSpec.getUIString(false)));
	}
	addRow(magnification, gMagnification, cMagnification, Util.getDialogString("Zoom:Default"), defaultZoom);

	
	// Construct the combobox with the same items as the previous one

	maxZoom = new Choice();
	int i = 0;
	// Stops at the first null entry, so only the entries before it are listed; the index advances
	// after each read.
	while ((zoomSpec = ZoomValueSpec.zoomValuesTable[i++]) != null)
		maxZoom.addItem(addPercent(zoomSpec.getUIString(false)));

	}



private
void createOptionsElements() {
	fDisplayOpenDlg = new Checkbox(Util.getDialogString("Prefs:DisplayOpenDialog"));
	// The checkbox sits alone on its row.
	addRow(options, gOptions, cOptions, fDisplayOpenDlg);
}


/**
 * Reports a rejected entry by passing the offending text into the localized not-valid-number
 * message.
 */
public
void doErrorDialog(String value)
	{
	MessageDialog dialog = new MessageDialog(PEUtil.getFrame(this), Util.getDialogString("Dialog:InvalidEntry"), Util.getDialogString("Dialog:NotValidNumber", value));
	dialog.runDialog();
	}


/**
 * Reverse lookup in cmd: scans each key for one whose label equals name, so the Points label gives
 * "Points", and returns an empty string when no label matches. Properties has no fixed order, so
 * if two keys shared a label, either one could be returned.
 */
private
String getCommand(String name) {
	  String key;
      Enumeration propNames = cmd.propertyNames();
      while (propNames.hasMoreElements()) {
      	key = (String) propNames.nextElement();
        if (cmd.getProperty(key).equals(name) ) {
        	return key;
        }
      }
      return "";
}


/**
 * Keys are the stored preference values and values are the localized labels shown in the choices,
 * so labels added to a choice must come from the same dialog-string lookups used here.
 */
private
void initCommands() {
	cmd = new Properties();
	cmd.put("SinglePage", Util.getDialogString("PageView:SinglePage"));
	cmd.put("OneColumn", Util.getDialogString("PageView:Continuous"));
	cmd.put("TwoColumnRight", Util.getDialogString("PageView:FacingPages"));

	cmd.put("Sans&Serif", Util.getDialogString("Text:Sans&Serif"));
	cmd.put("Sans", Util.getDialogString("Text:Sans"));
	cmd.put("Serif", Util.getDialogString("Text:Serif"));

	cmd.put("Points", Util.getDialogString("Units:Points"));
	cmd.put("Inches", Util.getDialogString("Units:Inches"));
	cmd.put("Millimeters", Util.getDialogString("Units:Millimeters"));

	cmd.put("Zoom:FitPage", Util.getDialogString("Zoom:FitPage"));
	cmd.put("Zoom:FitWidth", Util.getDialogString("Zoom:FitWidth"));
	}



/*
ItemListener interface methods
*/


public
void itemStateChanged(ItemEvent event)
	{

	// Do we need to gray (ungray) the associated field based on the state of the GreekText checkbox?

	if (event.getSource() == fGreekText) {
		// The field is enabled exactly when the box becomes checked, matching what populate sets
		// from the stored flag.
		fGreekTextLimit.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
	}

	} /* method itemStateChanged */



// Handle global key events while sitting on top of this component

public
void keyReleased(KeyEvent e) {
	
	// Give the parent class a crack at it first
	super.keyReleased(e);
}



/**
 * Closes through the superclass only after a successful apply; a failed validation returns and
 * keeps the dialog open, and any thrown exception is logged instead of closing it.
 */
public
void ok() {
	boolean valid = true;
	try {
		valid = applyPrefs();
		if (!valid)
			return;

		super.ok();

	} catch (Exception e) {
		Log.clog("PrefsDialog.actionPerformed: " + e.toString());
	}
}


/**
 * Loads every control from the stored preferences through the transaction, falling back to the
 * Single Page, Inches and Sans&Serif labels when a stored key has no entry in cmd.
 */
protected 
void populate() throws Exception {
	
	pageLayout.select(cmd.getProperty(ReaderPrefs.fDefPageLayout.stringValue(transaction),Util.getDialogString("PageView:SinglePage")));
	pageUnits.select(cmd.getProperty(ReaderPrefs.fPageUnitsStr.stringValue(transaction), Util.getDialogString("Units:Inches")));
		
	font.select(cmd.getProperty(ReaderPrefs.fSubstitutionFont.stringValue(transaction), Util.getDialogString("Text:Sans&Serif")));
	
	boolean useGreekText = ReaderPrefs.fGreekText.booleanValue(transaction);

	fGreekText.setState(useGreekText);
	
	int greekTextLimit = ReaderPrefs.fGreekTextLimit.intValue(transaction);
	
	// When greek text is off, the limit field is disabled but still shows the stored number.
	fGreekTextLimit.setEnabled(useGreekText);
	fGreekTextLimit.setText(Integer.toString(greekTextLimit));
	fDisplayLarge.setState(ReaderPrefs.fDisplayLargeImages.booleanValue(transaction));

	ZoomValueSpec defaultZoomSpec = ReaderPrefs.fDefaultZoom.zoomValueSpecValue(transaction);
	// The stored spec's label goes through addPercent so it matches the text used when the choice
	// was filled.
	defaultZoom.select(addPercent(defaultZoomSpec.getUIString(false)));
	

	double maxVisibleZoom = ReaderPrefs.fMaxVisibleZoom.doubleValue(transaction);
	// The stored maximum is a factor, so it is scaled by 100 and formatted with one to four
	// integer digits and up to two fraction digits: 0.333 becomes "33.3", then "33.3%".
	NumberFormat fmt = NumberFormat.getNumberInstance();
	fmt.setMinimumIntegerDigits(1);
	fmt.setMaximumIntegerDigits(4);
	fmt.setMaximumFractionDigits(2);
	maxZoom.select(addPercent(fmt.format(maxVisibleZoom*100)));
	
	boolean bOpenDialog = ReaderPrefs.fShowOpenDialogOnStartup.booleanValue(transaction);
	fDisplayOpenDlg.setState(bOpenDialog);
	this.helpSystemPanel.sitePrefs.setText(ReaderPrefs.fSitePrefsURL);
	this.helpSystemPanel.helpURL.setText(ReaderPrefs.fHelpFileURL);
	this.helpSystemPanel.licenseURL.setText(ReaderPrefs.fLicenseFileURL);
	this.helpSystemPanel.browser.setText(ReaderPrefs.fBrowser);
	this.fontSourcePanel.setSource(ReaderPrefs.getAcrobatFontsSource());
	this.fontSourcePanel.setFonts(FontCache.getTheFontCache().getCachedAcrobatFonts());
	// Lays the dialog out again after the text changes so that fields and labels size to their new
	// content.
	invalidate();
	validate();
	// The proxy tab only exists when proxy settings were enabled at construction
	if (ReaderPrefs.getEnableProxySettings() && proxyTab != null) {
		proxyTab.init();		
	}

} /* method populate */


/**
 * Strips one trailing percent sign, so "125%" becomes "125"; text without one is returned as is,
 * and an empty string makes charAt throw.
 */
private
String removePercent(String zoom)
	{

	if (zoom.charAt(zoom.length()-1) == '%')
		zoom = zoom.substring(0, zoom.length() - 1);
	return zoom;

} /* method removePercent */




/**
 * Checks the greek-text limit (only while its box is checked) and both zoom choices, and returns
 * false after reporting the first bad value; focusComp and junk track the field being checked and
 * its text, so the error names and focuses the right one.
 */
private
boolean validatePrefs() {
	boolean isvalid = true;
	int limit = 0;
	Component focusComp = fGreekTextLimit;
	String junk = "";
	try {
		
		if (fGreekText.getState()) {
			junk = fGreekTextLimit.getText().trim();
			// Writes the trimmed text back so the field shows exactly what was parsed.
			fGreekTextLimit.setText(junk);
			limit = Integer.parseInt(junk);
		
			// A limit of 0 turns greek text off rather than failing; a negative number reuses the
			// NumberFormatException path, so it is reported like non-numeric text.
			if (limit == 0) {
				fGreekText.setState(false);
			}else if (limit < 0) {
				throw new NumberFormatException();
			}
		}

		focusComp = defaultZoom;
		junk = removePercent(defaultZoom.getSelectedItem());
		// The result of validateSpec is discarded; only whether it throws matters here.
		ZoomValueSpec.validateSpec(junk, false);

		focusComp = maxZoom;
		junk = maxZoom.getSelectedItem();
		ZoomValueSpec.validateSpec(junk, false);	

	}catch (Exception e) {
		isvalid = false;
		doErrorDialog(junk);
		focusComp.requestFocus();
	}
	return isvalid;
}


///////////////////////////////////////////// inner classes ////////////////////////////////
public 
static class FontSourcePanel extends GroupBox {
	private final PrefsDialog owner;
	private List list;
	private TextField source;

	/**
	 * Lays out a ten-row font list, a disabled field showing the local font location (or an error
	 * label when that lookup throws), and an editable source field that getSource reads.
	 */
	public
	FontSourcePanel(PrefsDialog po) {
		super(Util.getDialogString("Prefs:AcrobatFontsList"));
		this.owner = po;

		setInsets(new Insets(20, 10, 10, 10));
		setLayout(new RowLayout(1));
	
		list = new List(10);
		add(list);
		add(new Label(Util.getDialogString("Prefs:AcrobatFontsLocation")));
		String location;
		try {
			location = FontCache.getTheFontCache().getAcrobatFontsLocation();
		}catch (Exception e) {
			location = Util.getDialogString("Prefs:AcrobatFontsLocationError");
		}
		TextField text = new TextField(location);
		add(text);
		text.setEnabled(false);
		add(new Label(Util.getDialogString("Prefs:AcrobatFontsServerURL")));
		source = new TextField();
		add(source);
	}

	public 
	String getSource(){
		return source.getText().trim();
	}

	/**
	 * Replaces the list with the given names after sorting them over indices 0 to length-1; null
	 * leaves the list as it was, and an exception during the sort or the fill is caught, leaving
	 * whatever was already added.
	 */
	public 
	void setFonts(String [] fonts) {
		if (fonts != null) {
			try {
				list.removeAll();
				QuickSort.sort(fonts, 0, fonts.length-1);
				for (int i = 0; i < fonts.length; i++) {
					list.addItem(fonts[i]);
				}
			}catch (Exception e) {
			}
			
		}
	}

	public
	void setSource(String src) {
		source.setText(src);
	}
}

/**
 * Groups the site-preferences, help, license and browser fields; they are package-private so the
 * dialog reads and writes them directly in populate and applyPrefs.
 */
public static class HelpSystemPanel extends GroupBox {
	private final PrefsDialog owner;
	TextField sitePrefs;
	TextField helpURL;
	TextField licenseURL;
	TextField browser;
	Button browse;

	public
	HelpSystemPanel(PrefsDialog po) {
	
		super(Util.getDialogString("Prefs:HelpSetup"));	
		this.owner = po;
		setInsets(new Insets(20, 10, 10, 10));
		setLayout(new RowLayout(1));

		add(new Label(Util.getDialogString("Prefs:RefreshButtonLabel")));
		sitePrefs = new TextField(30);
		add(sitePrefs);
		add(new Label(Util.getDialogString("Prefs:HelpFileURL")));
		helpURL = new TextField(30);
		add(helpURL);
		add(new Label(Util.getDialogString("Prefs:LicenseFileURL")));
		licenseURL = new TextField(30);
		add(licenseURL);
		Label label = new Label(Util.getDialogString("Prefs:BrowserLocation"));
		this.browse = new Button(Util.getDialogString("Prefs:BrowserLocaterButton"));
		// Clicks go to the owning dialog, whose actionPerformed opens a file dialog and fills the
		// browser field.
		browse.addActionListener(po);
		this.browser = new TextField(30);
		// The browser field takes the remaining width, with the browse button fixed at its right.
		Container inner = new Panel (new BorderLayout());
		inner.add(browser, "Center");
		inner.add(this.browse, "East");
		add(label);
		add(inner);
	}
}


/**
 * A panel that returns a settable Insets value from getInsets, which AWT layout managers subtract
 * from the usable area; the default is 20 pixels at the top and 10 elsewhere.
 */
public 
static class InsetPanel extends Panel {
	private final PrefsDialog owner;
	protected Insets insets;

	public
	InsetPanel(PrefsDialog pg, LayoutManager man) {
		this.owner = pg;
		setLayout (man);
		insets = new Insets(20, 10, 10, 10);
	}

	public Insets getInsets() {
		return insets;
	}

	
	/**
	 * Stores the reference itself, so later changes to i also change the margins.
	 */
	public void setInsets(Insets i) {
		insets = i;
	}
}



/**
 * A text field that listens to its own edits and truncates anything past limit characters.
 */
public static
class TextFieldWithLimit extends TextField implements TextListener {
	private final PrefsDialog owner;
	
	int limit;

	public
	TextFieldWithLimit(PrefsDialog pg, String text, int cols, int lim) {
		super(text, cols);
		this.owner = pg;
		limit = lim;
		this.addTextListener(this);
	}

	public
	void textValueChanged(TextEvent e) {
		
		String text = getText();
		
		// With limit 2, typing "123" leaves "12" with the caret after it; if setText fires this
		// listener again, the shortened text is within the limit, so nothing more happens.
		if (text.length() > limit) {
			setText(text.substring(0, limit));
			setCaretPosition(limit);
		}
	}
}
}
