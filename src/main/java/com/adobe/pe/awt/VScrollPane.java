package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.notify.Transaction;
import com.adobe.pe.notify.Transactor;
import com.adobe.pe.notify.VObserver;
import com.adobe.pe.notify.VStrobe;
import com.adobe.pe.notify.VStrobeAsync;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Shows a component through an aperture with the scroller logic's scroll bars. The pane's size
 * goes into the logic; the component is placed at the logic's scroll offsets, as wide and high
 * as its containee size (the aperture's on an axis without one).
 */
public class VScrollPane extends Panel implements VObserver, StrobeContainer {
	private ScrollerLogic logic;
	private Component containee;
	private VStrobe strobe = new VStrobeAsync(this);

	public VScrollPane(ScrollerLogic logic, Component containee) {
		super(new BorderLayout());
		this.logic = logic;
		this.containee = containee;
		// A null layout keeps the bounds that change sets, and the aperture clips the containee
		// where it reaches past its edges.
		Panel aperture = new Panel(null);
		aperture.add(containee);
		add(aperture, BorderLayout.CENTER);
		// Only the bars the logic has are added, so an axis without one just clips.
		if (logic.vVscrollbar != null)
			add(logic.vVscrollbar, BorderLayout.EAST);
		if (logic.vHscrollbar != null)
			add(logic.vHscrollbar, BorderLayout.SOUTH);
		// Insets and size are written in one transaction, so dependents see both new values
		// together.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				new Transactor() {
					protected void buildChanges(Transaction transaction) throws Exception {
						VScrollPane.this.logic.vScrollPaneInsets.setInsetsValue(transaction, getInsets());
						VScrollPane.this.logic.vScrollPaneSize.setDimensionValue(transaction, getSize());
					}
				}.execute(null);
			}
		});
	}

	public void change(Requester requester) throws Exception {
		Dimension aperture = logic.vAperture.dimensionValue(requester);
		int width = logic.vContaineeWidth != null ? logic.vContaineeWidth.intValue(requester) : aperture.width;
		int height = logic.vContaineeHeight != null ? logic.vContaineeHeight.intValue(requester) : aperture.height;
		// Negative offsets move the containee up and left. Example: a horizontal offset of 40 puts
		// its left edge at x = -40.
		containee.setBounds(-logic.vHOutValue.intValue(requester), -logic.vVOutValue.intValue(requester), width, height);
	}

	public void setStrobeActive(Transaction transaction, boolean active) {
		// The pane's own strobe goes first, then the same activation is passed down through
		// StrobeUtils.
		strobe.setActive(transaction, active);
		StrobeUtils.setAllStrobesActive(transaction, this, active);
	}
}
