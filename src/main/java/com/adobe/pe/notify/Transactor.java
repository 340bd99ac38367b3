package com.adobe.pe.notify;

/**
 * Builds the changes of one transaction.
 */
public abstract class Transactor {
	protected abstract void buildChanges(Transaction transaction) throws Exception;

	/**
	 * Builds the changes into a transaction that is already running.
	 */
	public void buildChangesIn(Transaction transaction) throws Exception {
		buildChanges(transaction);
	}

	/**
	 * Runs buildChanges in a new transaction begun with the context; an exception is reported
	 * to the context and aborts the transaction.
	 */
	public void execute(TransactionExecutionContext context) {
		Transaction transaction = new Transaction();
		// Begun before buildChanges, so the context hears the beginning first.
		transaction.begin(context);
		try {
			buildChanges(transaction);
			transaction.finish();
		} catch (Throwable e) {
			transaction.abort(e);
		}
	}
}
