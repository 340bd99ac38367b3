package com.adobe.pe.notify;

import java.awt.EventQueue;
import java.util.Vector;

/**
 * Runs transactors later, in order, on the event thread. A transactor not yet started is
 * replaced by a newer one of the same kind, so a burst of like requests runs once.
 */
public class VSynchronizer {
	private Vector pending = new Vector(); // context, transactor pairs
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
		// Only the first pending transactor of the same class is removed; the newcomer goes to the
		// end, after other kinds queued earlier.
		for (int i = 1; i < pending.size(); i += 2)
			if (pending.elementAt(i).getClass() == transactor.getClass()) {
				pending.removeElementAt(i);
				pending.removeElementAt(i - 1);
				break;
			}
		pending.addElement(context);
		pending.addElement(transactor);
		// One scheduled pass serves every request made before it runs.
		if (!scheduled) {
			scheduled = true;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// Cleared first, so a transactor queued while this pass runs schedules another
					// pass.
					scheduled = false;
					// Copied and emptied before running, so transactors added meanwhile wait for
					// the next pass.
					Object[] run = pending.toArray();
					pending.removeAllElements();
					for (int i = 0; i < run.length; i += 2)
						((Transactor) run[i + 1]).execute((TransactionExecutionContext) run[i]);
				}
			});
		}
	}
}
