/*
 * Exercises the change framework through VInt values: a derived value's cached recomputation,
 * abort restoring merged changes, writes through a finished transaction, VSynchronizer replacing
 * queued transactors, and strobe and latch reactions to changes. Tests that post work to the AWT
 * event queue wait for it with an empty invokeAndWait task.
 */
package com.adobe.pe.notify;

import com.adobe.pe.vtypes.VInt;

import java.awt.EventQueue;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class ChangeFrameworkTest {
	/**
	 * Static, so each test that measures it resets it first.
	 */
	static int computations;

	/**
	 * Derived value equal to twice its source, read with the caller's requester.
	 */
	static class VDouble extends VInt {
		VInt source;

		VDouble(VInt source) {
			this.source = source;
		}

		protected int computeInt(Requester requester) throws Exception {
			computations++;
			return 2 * source.intValue(requester);
		}
	}

	/**
	 * An empty task queued after earlier work runs last, so returning means that work has run.
	 */
	static void drainEventQueue() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void computedValueRecomputesOnlyAfterItsSourceIsSet() throws Exception {
		VInt a = new VInt(2);
		VDouble d = new VDouble(a);
		computations = 0;
		assertEquals(4, d.intValue(null));
		assertEquals(4, d.intValue(null));
		// The second read comes from the cache.
		assertEquals(1, computations);
		Transaction t = new Transaction();
		a.setIntValue(t, 5);
		t.finish();
		assertEquals(10, d.intValue(null));
		assertEquals(2, computations);
	}

	@Test
	public void abortRestoresTheOldestValueOfMergedChanges() throws Exception {
		VInt a = new VInt(1);
		VDouble d = new VDouble(a);
		Transaction t = new Transaction();
		a.setIntValue(t, 2);
		a.setIntValue(t, 3);
		// Inside the open transaction the derived value already sees the last set, 3.
		assertEquals(6, d.intValue(null));
		t.abort(new Exception());
		// Both sets merged into one change, so abort restores 1, the value before the first set,
		// and d recomputes to 1 * 2 = 2.
		assertEquals(1, a.intValue(null));
		assertEquals(2, d.intValue(null));
	}

	@Test(expected = WriteLockException.class)
	public void writeAfterFinishThrows() throws Exception {
		VInt a = new VInt(1);
		Transaction t = new Transaction();
		t.finish();
		a.setIntValue(t, 2);
	}

	@Test
	public void synchronizerRunsTheNewestTransactorOfAKindOnceInsideItsContext() throws Exception {
		final Vector log = new Vector();
		final VInt a = new VInt(0);
		final TransactionExecutionContext context = new TransactionExecutionContext() {
			public void beginTransaction(Transaction t) { log.add("begin"); }
			public void endTransaction(Transaction t) { log.add("end"); }
			public void abortTransaction(Transaction t) { log.add("abort"); }
			public void reportError(Transaction t, Throwable e, boolean fatal) { log.add("error " + e.getMessage()); }
		};
		final VSynchronizer s = new VSynchronizer();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 1; i <= 2; i++) {
					final int n = i;
					s.setTransactor(context, new Transactor() {
						protected void buildChanges(Transaction t) throws Exception {
							log.add("run " + n);
							a.setIntValue(t, n);
						}
					});
				}
			}
		});
		drainEventQueue();
		// Both transactors were set in one event-queue task; only the newer ran, once, between
		// begin and end.
		assertEquals("[begin, run 2, end]", log.toString());
		log.clear();
		s.setTransactor(context, new Transactor() {
			protected void buildChanges(Transaction t) throws Exception {
				a.setIntValue(t, 7);
				throw new Exception("bad");
			}
		});
		drainEventQueue();
		assertEquals("[begin, error bad, abort, end]", log.toString());
		// The set to 7 was aborted, so a keeps 2 from the first run.
		assertEquals(2, a.intValue(null));
		// a transactor of another kind is not replaced: both run, in order
		log.clear();
		EventQueue.invokeAndWait(() -> {
			s.setTransactor(null, new Transactor() {
				protected void buildChanges(Transaction t) { log.add("enter"); }
			});
			s.setTransactor(null, new Transactor() {
				protected void buildChanges(Transaction t) { log.add("move"); }
			});
		});
		drainEventQueue();
		assertEquals("[enter, move]", log.toString());
	}

	@Test
	public void strobeCallsItsObserverAgainAfterAChangeItRead() throws Exception {
		final VInt a = new VInt(1);
		final Vector seen = new Vector();
		VStrobe strobe = new VStrobe(new VObserver() {
			public void change(Requester requester) throws Exception {
				seen.add(a.intValue(requester));
			}
		});
		Transaction t = new Transaction();
		strobe.setActive(t, true);
		// Notifying strobes runs the observer at once, recording 1; the set that follows adds
		// nothing before finish.
		t.notifyStrobes();
		a.setIntValue(t, 2);
		assertEquals("[1]", seen.toString());
		t.finish();
		// The observer read a, so the change to 2 calls it again at finish.
		assertEquals("[1, 2]", seen.toString());
	}

	@Test
	public void latchUnlatchesWhenAQueriedValueChanges() throws Exception {
		final VInt a = new VInt(1);
		VLatch latch = new VLatch() {
			protected void computeLatches(Requester requester) throws WriteLockException {
				query(a, requester);
			}
		};
		Transaction t = new Transaction();
		latch.latch(t);
		assertTrue(latch.isLatched(null));
		a.setIntValue(t, 2);
		// Setting a, which the latch queried, unlatches it before the transaction finishes.
		assertFalse(latch.isLatched(null));
		t.finish();
	}
}
