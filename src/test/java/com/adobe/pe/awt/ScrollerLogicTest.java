/*
 * Checks how a ScrollerLogic sizes its aperture and clamps its scroll outputs from the content
 * size and a 200 by 200 pane, with its scrollbars sized by hand in a null-layout panel.
 */
package com.adobe.pe.awt;

import com.adobe.pe.notify.Transaction;
import com.adobe.pe.vtypes.VInt;

import java.awt.Dimension;
import java.awt.Panel;

import org.junit.Test;

import static org.junit.Assert.*;

public class ScrollerLogicTest {
	@Test
	public void apertureShrinksForABarAndTheScrollValueIsClamped() throws Exception {
		VInt width = new VInt(100);
		VInt height = new VInt(50);
		ScrollerLogic logic = new ScrollerLogic(width, height, ScrollerLogic.kCenter, ScrollerLogic.kPegTop);
		Panel panel = new Panel(null);
		panel.add(logic.vVscrollbar);
		panel.add(logic.vHscrollbar);
		logic.vVscrollbar.setSize(16, 200);
		logic.vHscrollbar.setSize(200, 16);
		Transaction t = new Transaction();
		logic.vScrollPaneSize.setDimensionValue(t, new Dimension(200, 200));
		assertEquals(new Dimension(200, 200), logic.vAperture.dimensionValue(null));
		// The content is 100 wide in a 200 pane, so (100 - 200) / 2 gives -50.
		assertEquals(-50, logic.vHOutValue.intValue(null));
		assertEquals(0, logic.vVOutValue.intValue(null));

		height.setIntValue(t, 500);
		// A height of 500 needs the vertical bar, whose 16 pixels leave 184 of the width.
		assertEquals(new Dimension(184, 200), logic.vAperture.dimensionValue(null));
		logic.vVInValue.setIntValue(t, 1000);
		// 1000 clamps to 500 - 200 = 300.
		assertEquals(300, logic.vVOutValue.intValue(null));
		logic.vVInValue.setIntValue(t, -5);
		assertEquals(0, logic.vVOutValue.intValue(null));
		t.finish();
	}
}
