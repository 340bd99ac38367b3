/*
 * Hosts a canvas that paints the page view's galley, with horizontal and vertical scrollbars taken
 * from the page view's scroller logic, and turns mouse input on that canvas into transactions. A
 * press opens a MouseTransaction, stored in mouseTransaction together with the client the page
 * view creates for it. Drags and the release go to that client until setNoCurrentMouseTransaction
 * finishes or aborts the transaction, clears both fields and wakes any waiters. Event points are
 * shifted by the scroll position, so clients get galley coordinates. Resizes, hover moves and
 * mouse entry or exit are posted as transactors on synchronizers rather than applied at once.
 */
package com.adobe.acrobat.gui;

import com.adobe.acrobat.util.Log;
import com.adobe.pe.awt.MouseTransactionClient;
import com.adobe.pe.awt.ScrollerLogic;
import com.adobe.pe.awt.StrobeContainer;
import com.adobe.pe.awt.VCursorObserver;
import com.adobe.pe.awt.VPaintingCanvas;
import com.adobe.pe.awt.VScrollbar;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.TransactionExecutionContext;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VSynchronizer;
import com.adobe.pe.painting.VPainting;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * displays a galley view in a scrolled panel.
 */
public class GalleyScroller extends BasicPanel
    implements StrobeContainer,
               ComponentListener,
               MouseListener,
               MouseMotionListener,
               TransactionExecutionContext
{
    /**
     * Gets a ResizeTransactor on each resize of this panel, posted with a null context.
     */
    VSynchronizer vGalleySynchronizer = new VSynchronizer();

    /**
     * True while this object is registered as a motion listener on galleyView. Enter and exit use
     * it to add or remove the listener exactly once, so motion events arrive only while the mouse
     * is over the canvas.
     */
    boolean listeningToMotion = false;

    VSynchronizer vMouseEntrySynchronizer = new VSynchronizer();

    /**
     * The transaction of the press in progress, or null when there is none. It is set and cleared
     * together with mouseClient in the synchronized methods.
     */
    Transaction mouseTransaction = null;
    MouseTransactionClient mouseClient = null;

    int W, H;

    VPaintingCanvas galleyView; // the part which shows the pages

    PageView pv;

    ScrollerLogic logic;

    VScrollbar hbar, vbar;
    VCursorObserver vCursorObserver;

    public GalleyScroller(PageView pv)
       throws Exception
    {
        super(pv.getAcroViewContext());
        setLayout(new BorderLayout());

        this.pv = pv;
        this.logic = pv.getScrollerLogic();

        VPainting vPainting = pv.getVPainting();
        galleyView = new VPaintingCanvas(vPainting);

        //Let the PageView know what the Galley is
        pv.setDisplayComponent(galleyView);
        // The cursor observer is tied to the canvas and also receives strobe activation in
        // setStrobeActive.
        vCursorObserver = new VCursorObserver(galleyView, pv.getVCursor());

        hbar = logic.vHscrollbar;
        vbar = logic.vVscrollbar;

        // The galley fills the centre, with the horizontal bar below it and the vertical bar to
        // its right.
        add(galleyView, BorderLayout.CENTER);
        add(hbar, BorderLayout.SOUTH);
        add(vbar, BorderLayout.EAST);

        // Listens for its own resizes and for mouse button events on the canvas only; motion
        // listening is added later, in mouseEntered.
        addComponentListener(this);
        galleyView.addMouseListener(this);

        validate();
    }

    /**************************************************************************
     * TransactionExecutionContext and ComponentListener interfaces.
     **************************************************************************/

    public void abortTransaction(Transaction t) {}

    public void beginTransaction(Transaction t) {}

    public void componentHidden(ComponentEvent e) {}

    public void componentMoved(ComponentEvent e) {}

    public void componentResized(ComponentEvent e)
    {
        // Only this panel's own resizes count. The layout is invalidated, then a ResizeTransactor
        // passes the new insets and size to the scroller logic.
        if (e.getSource() == this) {
            invalidate();
            vGalleySynchronizer.setTransactor(null, new ResizeTransactor());
        }
    }

    public void componentShown(ComponentEvent e) {}

    /**
     * An interrupt request aborts the transaction with an InterruptedException, which ends the
     * current press.
     */
    class MouseTransaction extends Transaction {

        public void requestInterrupt()
        {
            abort(new InterruptedException());
        }
    }

    /**
     * Expects mouseTransaction to be set and the point already translated by mousePressed. If the
     * page view returns no client, the press only records the hover position. Any throwable aborts
     * the transaction.
     */
    void dispatchMousePressed(MouseEvent e)
    {
        try {
            Point p = e.getPoint();
            pv.setMouseHoverPosition(mouseTransaction, p);

            mouseClient = pv.createMouseTransactionClient(mouseTransaction, e);
            if (mouseClient != null)
                mouseClient.mousePressed(mouseTransaction, e);

            // Strobes are notified after the client has handled the press, so observers see its
            // changes.
            mouseTransaction.notifyStrobes();
        } catch (Throwable t) {
            setNoCurrentMouseTransaction(t);
        }
    }

    /**
     * With no client this returns early, but the finally block still finishes the transaction. If
     * the catch already aborted it, the finally call finds mouseTransaction null and returns.
     */
    void dispatchMouseReleased(MouseEvent e)
    {
        try {
            if (mouseClient == null)
                return;

            Point p = e.getPoint();

            pv.setMouseHoverPosition(mouseTransaction, p);
            mouseClient.mouseReleased(mouseTransaction, p);

        } catch (Throwable t) {
            setNoCurrentMouseTransaction(t);
        } finally {
            setNoCurrentMouseTransaction(null);
        }
    }

    public synchronized void endTransaction(Transaction t)
    {
        // Called for every transaction that ends in this context, but it resets state only for the
        // current mouse transaction. notifyAll wakes a press that is waiting in
        // setCurrentMouseTransaction.
        if (mouseTransaction == t) {
            mouseClient = null;
            mouseTransaction = null;
            notifyAll();
        }
    }

    public VPaintingCanvas getGalleyView()
    {
        return galleyView;
    }

    /**************************************************************************
     * MouseListener interface.
     **************************************************************************/

    public void mouseClicked(MouseEvent e)
    {
        super.mouseClicked(e);
    }

    /**
     * MouseMotionListener interface.
     */

    public void mouseDragged(MouseEvent e)
    {
        try {

            // Drags with no press in progress are ignored and left unconsumed.
            if (mouseTransaction == null)
                return;

            e.consume();
            if (mouseClient == null)
                return;

            // Translate point visible galley coordinates.
            Point p = pv.getScrollPosition(mouseTransaction);
            // Adds the scroll offset. For example, scroll position (100,50) and event point
            // (10,20) give (110,70).
            e.translatePoint(p.x, p.y);

            mouseClient.mouseDragged(mouseTransaction, e.getPoint());

        } catch (Throwable t) {
            setNoCurrentMouseTransaction(t);
        }
    }

    /**
     * MouseListener interface
     **/

    public void mouseEntered(MouseEvent e)
    {
        e.consume();

        // The flag keeps the listener from being registered twice when enter events repeat.
        if (!listeningToMotion) {
            galleyView.addMouseMotionListener(this);
            listeningToMotion = true;
        }

        // Entering makes the page view the status text provider; mouseExited retires it.
        pv.mouseSynchronizer.setTransactor(pv.getAcroViewContext(), new StatusTextTransactor(false));
    }

    public void mouseExited(MouseEvent e)
    {
        e.consume();

        if (listeningToMotion) {
            galleyView.removeMouseMotionListener(this);
            listeningToMotion = false;
        }

        pv.mouseSynchronizer.setTransactor(pv.getAcroViewContext(), new StatusTextTransactor(true));
    }

    public void mouseMoved(final MouseEvent e)
    {

        e.consume();

        // A new transactor is built for each move and captures the event. The scroll position is
        // read inside the transaction, so the hover point uses the scroll state of that
        // transaction.
        Transactor t = new Transactor() {

            protected final void buildChanges(Transaction t)
               throws Exception
            {
                Point p = pv.getScrollPosition(t);
                Point mouseInGalley = new Point(p);
                mouseInGalley.translate(e.getPoint().x, e.getPoint().y);
                pv.setMouseHoverPosition(t, mouseInGalley);
            }
        };

        pv.mouseSynchronizer.setTransactor(null, t);
    }

    public void mousePressed(MouseEvent e)
    {
        // Popup presses go to the superclass and start no transaction.
        if (BasicPanel.isPopupEvent(e))
        {
            // call super class and let it pop up menu
            super.mousePressed(e);

        } else {  // begin mouse transaction
            e.consume();
            MouseTransaction t = new MouseTransaction();
            try {
                // May block until an earlier press's transaction ends. If this or the translation
                // fails, the catch aborts whatever transaction is current and returns without
                // dispatching.
                setCurrentMouseTransaction(t);
                // Translate point to visible galley coordinates.
                Point p = pv.getScrollPosition(t);
                e.translatePoint(p.x, p.y);
            } catch (Throwable thr) {
                setNoCurrentMouseTransaction(thr);
                return;
            }
            dispatchMousePressed(e);
        }

        // must always take input focus, even when we post a popup menu
        super.requestFocus();
    }

    public void mouseReleased(MouseEvent e)
    {
        // The superclass sees every release first. Without a press in progress, nothing more
        // happens.
        super.mouseReleased(e);
        if (mouseTransaction == null)
            return;

        try {
            Point p = pv.getScrollPosition(mouseTransaction);
            e.translatePoint(p.x, p.y);

        } catch (Throwable t) {
            // If the translation fails, the transaction is aborted, and dispatchMouseReleased then
            // finds mouseClient null and returns.
            setNoCurrentMouseTransaction(t);
        }

        dispatchMouseReleased(e);
    }

    /**************************************************************************
     * TransactionExecutionContext interface.
     **************************************************************************/

    public void reportError(Transaction t, Throwable e, boolean fatal)
    {
        // Errors go to the view context shared with the page view.
        pv.getAcroViewContext().reportError(t, e, fatal);
    }

    //////////

    synchronized void setCurrentMouseTransaction(Transaction t)
       throws InterruptedException
    {
        // Any existing transaction is finished, not aborted. The loop then waits, releasing the
        // monitor, until endTransaction or setNoCurrentMouseTransaction clears the field and calls
        // notifyAll.
        if (mouseTransaction != null)
            setNoCurrentMouseTransaction(null);
        while (mouseTransaction != null)
            wait();

        mouseTransaction = t;
        mouseTransaction.begin(this);
    }

    synchronized void setNoCurrentMouseTransaction(Throwable t)
    {
        // ThreadDeath is rethrown so that a thread being stopped is not absorbed as a mouse error.
        if (t instanceof ThreadDeath)
            throw (ThreadDeath) t;

        if (mouseTransaction == null)
            return;

        // A non-null throwable means the client is told of the abort first. Exceptions from the
        // client are only logged, so the abort always happens. A null throwable finishes the
        // transaction normally.
        if (t != null) {
            if (mouseClient != null)
                try { mouseClient.mouseAborted(mouseTransaction); }
                catch (Exception ex) {
                    Log.clog("GalleyScroller.setNoCurrentMouseTransaction: "
                             + ex.toString());
                }

            mouseTransaction.abort(t);
        } else
            mouseTransaction.finish();

        mouseClient = null;
        mouseTransaction = null;
        notifyAll();
    }

    ////////////////////////////////////////////////////////////////
    // StrobeContainer interface implementation.
    ////////////////////////////////////////////////////////////////

    public void setStrobeActive(Transaction t, boolean flag)
    {
        // Strobe activation reaches both the panel and the cursor observer.
        super.setStrobeActive(t, flag);
        vCursorObserver.setStrobeActive(t, flag);
    }

    ////////////////////////////////////////////////////////////////
    // Inner classes.
    ////////////////////////////////////////////////////////////////

     /**
     * A transactor for the mouseSynchronizer of the GalleyScroller.
     */
    class StatusTextTransactor extends Transactor {
        /**
         * True for the transactor posted on exit, which retires the page view as status text
         * provider; false on entry, which sets it.
         */
        boolean retiring;

        StatusTextTransactor(boolean retiring) {
            this.retiring = retiring;
        }


        /**
         * Assert the status text provider.
         */
        protected final void buildChanges(Transaction t)
           throws Exception
        {
            AcroViewContext acroViewContext = pv.getAcroViewContext();
            if (retiring) {
                acroViewContext.retireStatusTextProvider(t, pv);
            } else {
                acroViewContext.setStatusTextProvider(t, pv);
            }
        }
    }


    /**
     * A transactor for the vGalleySynchronizer of the GalleyScroller.
     */
    class ResizeTransactor extends Transactor {

        /**
         * Pushes the panel's insets and size into the scroller logic.
         */
        protected final void buildChanges(Transaction t)
           throws Exception
        {
            // Insets and size are written in the same transaction, so the scroller logic gets both
            // together.
            logic.vScrollPaneInsets.setInsetsValue( t, getInsets() );
            logic.vScrollPaneSize.setDimensionValue( t, getSize() );
        }
    }
}
