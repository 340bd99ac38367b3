package com.adobe.pe.notify;

import java.awt.EventQueue;

/**
 * A strobe that calls its observer later on the event thread.
 */
public class VStrobeAsync extends VStrobe {
	private boolean scheduled;

	public VStrobeAsync(VObserver observer) {
		super(observer);
	}

	void fire(Transaction transaction) {
		// While a call is scheduled, further fires are absorbed, so a burst makes one later call.
		if (scheduled)
			return;
		scheduled = true;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				scheduled = false;
				call();
			}
		});
	}
}
