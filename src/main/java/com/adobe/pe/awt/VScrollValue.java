package com.adobe.pe.awt;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VInt;

import java.awt.Dimension;

/**
 * The scroll offset on one axis: the offset asked for, clamped to the scrollable range. When the
 * containee is smaller than the aperture it is centred or pegged as the too-small logic says.
 */
class VScrollValue extends VInt {
	private ScrollerLogic logic;
	private boolean horizontal;

	VScrollValue(ScrollerLogic logic, boolean horizontal) {
		this.logic = logic;
		this.horizontal = horizontal;
	}

	protected int computeInt(Requester requester) throws Exception {
		Dimension aperture = logic.vAperture.dimensionValue(requester);
		// The offset asked for, possibly outside the range.
		int in = (horizontal ? logic.vHInValue : logic.vVInValue).intValue(requester);
		int containee = (horizontal ? logic.vContaineeWidth : logic.vContaineeHeight).intValue(requester);
		// Room is the aperture's free space, negative when the containee is larger. Example:
		// aperture 300, containee 500 gives room -200 and offsets 0 to 200.
		int room = (horizontal ? aperture.width : aperture.height) - containee;
		// When it fits, the asked-for offset is ignored.
		if (room >= 0) {
			int tooSmallLogic = horizontal ? logic.hTooSmallLogic : logic.vTooSmallLogic;
			if (tooSmallLogic == ScrollerLogic.kPegLeft)
				return 0;
			// Example for centring: containee 200 in aperture 300 gives room 100 and offset -50,
			// 50 pixels in; otherwise it pegs to the far side.
			return tooSmallLogic == ScrollerLogic.kCenter ? -room / 2 : -room;
		}
		// Clamped to 0 through -room.
		return Math.max(0, Math.min(in, -room));
	}
}
