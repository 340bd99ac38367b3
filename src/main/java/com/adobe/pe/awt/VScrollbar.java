package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;
import com.adobe.pe.notify.VSynchronizer;
import com.adobe.pe.vtypes.VInt;

import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A scroll bar that shows a scroller's offset and, when the user moves it, writes the offset
 * asked for.
 */
public class VScrollbar extends Scrollbar implements VObserver, StrobeContainer, AdjustmentListener {
	private ScrollerLogic logic;
	private boolean horizontal;
	/** The pixels one line step scrolls. */
	public static final int kUnitIncrement = 16;
	private VStrobe strobe = new VStrobeAsync(this);
	private VSynchronizer synchronizer = new VSynchronizer();

	public VScrollbar(ScrollerLogic logic, int orientation) {
		super(orientation);
		this.logic = logic;
		horizontal = orientation == Scrollbar.HORIZONTAL;
		setVisible(false);
		addAdjustmentListener(this);
		// Arrow clicks scroll by kUnitIncrement pixels.
		setUnitIncrement(kUnitIncrement);
		// The aperture subtracts the bar's thickness, which is known only once the bar is laid
		// out; a new thickness makes the pane's size count as changed, so the aperture follows.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				new Transactor() {
					protected void buildChanges(Transaction transaction) throws Exception {
						Dimension size = VScrollbar.this.logic.vScrollPaneSize.dimensionValue(transaction);
						VScrollbar.this.logic.vScrollPaneSize.setDimensionValue(transaction, new Dimension(size));
					}
				}.execute(null);
			}
		});
	}

	public void change(Requester requester) throws Exception {
		int value = (horizontal ? logic.vHOutValue : logic.vVOutValue).intValue(requester);
		Dimension aperture = logic.vAperture.dimensionValue(requester);
		int max = horizontal ? logic.getHScrollMax(requester) : logic.getVScrollMax(requester);
		// At least 1, so an empty aperture still gives the scroll bar a positive visible amount.
		int visible = Math.max(1, horizontal ? aperture.width : aperture.height);
		// AWT scroll bars run from minimum to maximum minus visible, so the value spans 0 to max.
		// Example: max 200, visible 300 gives maximum 500 and values 0 to 200. Negative centring
		// offsets show as 0.
		setValues(Math.max(0, value), visible, 0, max + visible);
		// A page step keeps one unit of overlap. Example: visible 300 gives 284.
		setBlockIncrement(Math.max(1, visible - getUnitIncrement()));
	}

	/**
	 * Every event makes a transactor of one anonymous class, so the synchronizer keeps only the
	 * latest pending position during a drag.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		final int value = e.getValue();
		// A null context means failures are not reported.
		synchronizer.setTransactor(null, new Transactor() {
			protected void buildChanges(Transaction transaction) throws Exception {
				VInt in = horizontal ? logic.vHInValue : logic.vVInValue;
				// Writes the offset asked for; VScrollValue recomputes and clamps the shown offset
				// from it.
				in.setIntValue(transaction, value);
			}
		});
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		strobe.setActive(transaction, active);
	}
}
