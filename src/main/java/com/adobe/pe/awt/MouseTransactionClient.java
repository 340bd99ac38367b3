package com.adobe.pe.awt;

import com.adobe.pe.notify.Transaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handles one press of the mouse, from press to release, inside one transaction. Points are in
 * the coordinates of the scrolled content.
 */
public interface MouseTransactionClient {
	/**
	 * The first call of a press. The same transaction goes to every later call until release or
	 * abort.
	 */
	void mousePressed(Transaction transaction, MouseEvent e) throws Exception;

	/**
	 * point is in the coordinates of the scrolled content.
	 */
	void mouseDragged(Transaction transaction, Point point) throws Exception;

	void mouseReleased(Transaction transaction, Point point) throws Exception;

	/** The press ends without a release; the transaction is being aborted. */
	void mouseAborted(Transaction transaction) throws Exception;
}
