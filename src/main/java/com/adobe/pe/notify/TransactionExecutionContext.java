package com.adobe.pe.notify;

/**
 * Hears the beginning and end of the transactions run in it, and the errors they raise.
 */
public interface TransactionExecutionContext {
	void beginTransaction(Transaction transaction);

	void endTransaction(Transaction transaction);

	/**
	 * On abort this comes first, and endTransaction follows; endTransaction alone ends a
	 * transaction that finished.
	 */
	void abortTransaction(Transaction transaction);

	void reportError(Transaction transaction, Throwable e, boolean fatal);
}
