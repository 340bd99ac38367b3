/*
 * Provides an undecorated AWT window that shows a note: a title strip, a read-only text area, and
 * a resize strip, stacked top to bottom in a BorderLayout. All three children forward focus events
 * to the window, which stores a shared hasFocus flag and repaints the title; the title draws its
 * close box only while that flag is set. Dragging the title moves the window, and dragging the
 * bottom-right corner of the resize strip resizes it through setBounds. setBounds enforces a
 * 100x100 minimum, and the text area re-wraps its text to the window width whenever its bounds are
 * set. A click in the title's control box dispatches a WINDOW_CLOSING event to the window's
 * listeners.
 */
package com.adobe.acrobat.gui;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

public class NotesFrame extends Window implements FocusListener{

    private Title title;
    private NotesText content;
    private Resizer resizer;
    /**
     * A 2-pixel inset on every side keeps the children clear of the border rectangle drawn in
     * paint.
     */
    private Insets insets = new Insets(2,2,2,2);
    private static final int GAP = 2;
    private static final int MIN_WIDTH = 100;
    private static final int MIN_HEIGHT = 100;
    
    /**
     * Set by focus events from the window and each child, and read by Title to decide whether to
     * draw the close box.
     */
    private boolean hasFocus = false;

    public NotesFrame(Frame parent){
	    super(parent);
	    setLayout(new BorderLayout());
	    title = new Title(this);
	    content = new NotesText(this);
	    resizer = new Resizer(this);
	    add(title, BorderLayout.NORTH);
	    add(content, BorderLayout.CENTER);
	    add(resizer, BorderLayout.SOUTH);
	    addFocusListener(this);
    }
    
    public void focusGained(FocusEvent e) {
	hasFocus = true;
	title.repaint();
    }

    public void focusLost(FocusEvent e) {
	hasFocus = false;
	title.repaint();
    }
        
    public Insets getInsets()

    {

	return insets;

    }
    public void paint(Graphics g) {
	g.setColor(Color.black);
	Dimension d = getSize();
	g.drawRect(0,0,d.width-1,d.height-1);
    }

    /**
     * Clamps the requested size before applying it, so 60x40 becomes 100x100. It then revalidates
     * so the children are laid out, and the text re-wrapped, for the new size.
     */
    public void setBounds(int x, int y, int w, int h) {
	if (w<MIN_WIDTH) w = MIN_WIDTH;
	if (h<MIN_HEIGHT) h = MIN_HEIGHT;
	super.setBounds(x,y,w,h);
	invalidate();
	validate();
    }

    public void setContent(String s) {
	content.setText(s);
    }
    
    public void setTitle(String s) {
	title.setTitle(s);
    }

    public void setTitleColor(Color c) {
	title.setTitleColor(c);
    }
    
    /**
     * Raises the window before showing it, so a re-shown note is not left behind other windows.
     */
    public void setVisible (boolean b) {
	if (b) toFront();
	super.setVisible(b);
    }

    public static class Title extends Canvas implements MouseMotionListener, FocusListener {
	final NotesFrame notesFrame;
	private String title;
	Rectangle controlBounds;
	/**
	 * Updated only by mouseMoved, so during a drag it holds the point where the pointer was just
	 * before the button went down.
	 */
	private Point lastPoint = new Point(0,0);
	private Font font = new Font("SanSerif",Font.PLAIN,12);
	private Color titleColor = Color.yellow;
    
	public Title(NotesFrame x) {
	    notesFrame = x;
	    addMouseMotionListener(this);
	    addFocusListener(this);
	    controlBounds = new Rectangle();
	    addMouseListener(new CloseBoxListener(this));
	}

	public void focusGained(FocusEvent e) {
	    notesFrame.focusGained(e);
	}

	public void focusLost(FocusEvent e) {
	    notesFrame.focusLost(e);
	}



	public Dimension getPreferredSize() {
	    return new Dimension(20, 20);
	}

	/**
	 * The move is the distance between the drag point and the grab point, both in title
	 * coordinates. Because the title moves with the window, the drag point returns to the grab
	 * offset after each move. For example, a grab at (50,5) followed by a drag event at (53,7)
	 * moves the window by (3,2).
	 */
	public void mouseDragged(MouseEvent e) {
	    Point old = notesFrame.getLocation();
	    Point nw = e.getPoint();
	    int dx = nw.x - lastPoint.x;
	    int dy = nw.y - lastPoint.y;
	    nw.x = old.x + dx;
	    nw.y = old.y + dy;
	    notesFrame.setLocation(nw);
	    e.consume();
	}

	public void mouseMoved(MouseEvent e) {
	    lastPoint = e.getPoint();
	}
    
	public void paint(Graphics g) {
	    int w = getSize().width;
	    int h = getSize().height;
	    // The control box bounds are only set here, so before the first paint they are empty and
	    // clicks never close the window.
	    controlBounds.setBounds(0,0,20,h-2);
	    // Text colour is chosen by the blue component alone. Yellow (blue 0) gets black text, and
	    // white or blue backgrounds get white text.
	    Color fgColor = (titleColor.getBlue() > 128) ? Color.white : Color.black;
	    if (titleHasFocus()) {
		g.setColor(Color.black);
		g.drawRect(0,0,21,h-1);
		g.setColor(SystemColor.menu);
		g.fillRect(1,1,20,h-2);
		g.setColor(Color.black);
		g.fillRect(6,9,10,3);
		g.setColor(fgColor);
		g.setFont(font);
		g.drawString(title,40,15);
	    } else {
		g.clearRect(0,0,w,h);
		g.setColor(fgColor);
		g.setFont(font);
		g.drawString(title,40,15);
	    }
	}
    
	public void setTitle(String s) {
	    title = s;
	}

	public void setTitleColor(Color titleColor) {
	    this.titleColor = titleColor;
	    setBackground(titleColor);
	}

	private boolean titleHasFocus() {
	    return notesFrame.hasFocus;
	}

	/**
	 * Overridden to paint directly, without the default background clear. Only the unfocused
	 * branch of paint clears the area itself.
	 */
	public void update(Graphics g) {
	    paint(g);
	}
    
    }
    
    public static class NotesText extends TextArea implements FocusListener {
	private final NotesFrame notesFrame;

	private String delimiter, NEWLINE, text, oldText;
	private FontMetrics fm;

	private Font font;
	
	public NotesText(NotesFrame nf) {
	    notesFrame = nf;
	    // Delimiters come back as separate tokens, so wrapping can break at punctuation or spaces,
	    // and "\r" and "\n" arrive as single-character tokens.
	    delimiter = " ,.;:-()[]{}+=|/~!@#$%^&*_'<>`\"\n\r" ;
	    NEWLINE = "\r\n";
	    oldText = "";
	    int fontType = Font.PLAIN;
	    int fontSize = 12;
	    font = new Font("SanSerif",fontType,fontSize);
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    fm = toolkit.getFontMetrics(font);
	    setFont(font);
	    addFocusListener(this);
	    setBackground(Color.white);
	    setEditable(false);
	}
	
	public void focusGained(FocusEvent e) {
	    notesFrame.focusGained(e);
	}

	public void focusLost(FocusEvent e) {
	    notesFrame.focusLost(e);
	}

	private boolean isDelimiter(String x) {
	    if (x.length() != 1) return false;
	    return delimiter.indexOf(x) != -1;
	}

	private boolean isLF(String x) {
	    return x.equals("\n");
	}

	private boolean isReturn(String x) {
	    return x.equals("\r");
	}
    
	/**
	 * Re-wraps before resizing. The wrap width comes from the enclosing window's width, not from
	 * this component's.
	 */
	public void setBounds(int x, int y, int w, int h) {
	    wrapText();
	    super.setBounds(x,y,w,h);
	}

	public void setText(String s) {
	    text = s;
	    wrapText();
	}
    
	// Re-wraps the note text to the frame width; a "\r\n" pair yields a single line break.
	private void wrapText() {
	    // Tokens are added to the current line while the line fits within the window width minus
	    // 15 pixels. Otherwise the line is flushed with "\r\n" and the token starts the next line.
	    StringTokenizer st = new StringTokenizer(text, delimiter, true);
	    String newString = "";
	    String token = "" ;
	    boolean newLineDone = false;
	    while (st.hasMoreTokens()) {
		String tok = st.nextToken();
		// A "\n" right after "\r" is skipped, because the "\r" already emitted the break. A lone
		// "\n" emits its own break.
		if (isLF(tok)) {
		    if (newLineDone) {
			newLineDone = false;
		    } else {
			newLineDone = false;
			newString += token + NEWLINE;
			token = "";
		    }
		} else if (isReturn(tok)) {
		    newLineDone = true;
		    newString += token + NEWLINE;
		    token = "";
		} else {
		    newLineDone = false;
		    int bw = notesFrame.getSize().width - 15;
		    int nbw = fm.stringWidth(token + tok);
		    if (nbw > bw) {
			newString += token + NEWLINE;
			token = tok;
		    } else {
			token = token + tok;
		    }
		}
	    }
	    if (token.length()>0) newString += token;
	    // The text area is only reset when the wrapped text differs from the last one, which
	    // avoids redundant updates on every setBounds.
	    if (!newString.equals(oldText)) {
		oldText = newString;
		super.setText(newString);
	    }
	}

    }

    public static class Resizer extends Canvas implements MouseMotionListener, MouseListener, FocusListener {
	
	private final NotesFrame notesFrame;
	private final int maxheight;
	private final int sq;
	private final int gap;
	private Dimension minsize;
	/**
	 * Set in paint to the x where the grip starts (width minus 7). Drags and cursor changes to the
	 * left of it are ignored, and before the first paint it is 0, so any drag resizes.
	 */
	private int hotzone;
    
	public Resizer(NotesFrame x) {
	    notesFrame = x;
	    maxheight = 12;
	    sq = 4;
	    gap = 3;
	    minsize = new Dimension(100,maxheight);
	    setBackground(SystemColor.control);
	    addMouseMotionListener(this);
	    addMouseListener(this);
	    addFocusListener(this);
	}

	public void focusGained(FocusEvent e) {
	    notesFrame.focusGained(e);
	}

	public void focusLost(FocusEvent e) {
	    notesFrame.focusLost(e);
	}

	public Dimension getMinimumSize( ) {
	    return minsize;
	}
    
	/**
	 * Spans the parent's width at a fixed 12-pixel height.
	 */
	public Dimension getPreferredSize( ) {
	    Dimension x = getParent().getSize();
	    if (x == null) return minsize;
	    return new Dimension(x.width,maxheight);
	}

	public void mouseClicked(MouseEvent e) { }

	/**
	 * The pointer position in the strip plus the strip's offset gives a point relative to the
	 * window's origin, which becomes the new width and height. For example, a strip at (2,180) and
	 * a drag point (95,6) request 97x186, which setBounds then clamps to at least 100 in each
	 * dimension.
	 */
	public void mouseDragged(MouseEvent e) {
	    if (e.getX() < hotzone) return;
	    Point frameLocation = notesFrame.getLocation();
	    Point stripLocation = getLocation();
	    Point mouse = e.getPoint();
	    notesFrame.setBounds(frameLocation.x, frameLocation.y,
				 mouse.x + stripLocation.x, mouse.y + stripLocation.y);
	}

	public void mouseEntered(MouseEvent e){
	    if (e.getX() >= hotzone)
		setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
	} 

	public void mouseExited(MouseEvent e){
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
    
	public void mouseMoved(MouseEvent e) { }
    
	public void mousePressed(MouseEvent e) { }

	public void mouseReleased(MouseEvent e) { }
	
	/**
	 * Draws three pairs of dark and light diagonal lines as a grip in the bottom-right corner. It
	 * also records hotzone from the current width.
	 */
	public void paint(Graphics g) {
	    Dimension d = getSize();
	    int w= d.width;
	    int h = d.height;
	    hotzone = w - sq - gap;
	    Color b = getBackground();
	    g.setColor(b.darker());
	    g.drawLine(w-sq-gap, h-gap, w-gap, h-sq-gap);
	    g.setColor(b.brighter());
	    g.drawLine(w-sq-gap+1, h-gap, w-gap, h-sq-gap+1);
	    g.setColor(b.darker());
	    g.drawLine(w-sq-gap-3, h-gap, w-gap, h-sq-gap-3);
	    g.setColor(b.brighter());
	    g.drawLine(w-sq-gap-3+1, h-gap, w-gap, h-sq-gap-3+1);
	    g.setColor(b.darker());
	    g.drawLine(w-sq,h-gap,w-gap,h-sq);
	    g.setColor(b.brighter());
	    g.drawLine(w-sq+1,h-gap,w-gap,h-sq+1);
	}

    }

    /**
     * The mouse listener of a note window's title bar: a click in the control box closes the
     * note, as closing its window does.
     */
    static class CloseBoxListener extends MouseAdapter {
	private final Title title;

	CloseBoxListener(Title title) {
	    this.title = title;
	}

	public void mouseClicked(MouseEvent e) {
	    // The event goes through the window's normal dispatch, so any registered WindowListener,
	    // such as the one that hides the note, sees it as a close request.
	    if (title.controlBounds.contains(e.getPoint()))
		title.notesFrame.dispatchEvent(new WindowEvent(title.notesFrame, WindowEvent.WINDOW_CLOSING));
	}
    }

}
