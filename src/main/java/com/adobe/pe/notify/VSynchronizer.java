package com.adobe.pe.notify;

import java.awt.EventQueue;

/**
 * Runs transactors later, one at a time, on the event thread. A transactor not yet started is
 * replaced by a newer one.
 */
public class VSynchronizer {
	private Transactor pending;
	private TransactionExecutionContext pendingContext;
	private boolean scheduled;

	public VSynchronizer() {
	}

	/**
	 * The options chose a thread and its priority; all transactors run on the event thread.
	 */
	public VSynchronizer(boolean ownThread, boolean interruptible) {
	}

	public VSynchronizer(boolean ownThread, int priority) {
	}

	public void setTransactor(TransactionExecutionContext context, Transactor transactor) {
		pending = transactor;
		pendingContext = context;
		if (!scheduled) {
			scheduled = true;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					scheduled = false;
					Transactor transactor = pending;
					pending = null;
					if (transactor != null)
						transactor.execute(pendingContext);
				}
			});
		}
	}
}
