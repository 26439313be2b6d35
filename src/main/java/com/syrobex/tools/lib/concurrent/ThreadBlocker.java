/*
 * Parks a thread in block() until another thread calls wakeup() or cancel(). After cancel(),
 * block() throws CancelledBlockException with the message. The wake-up flag is never cleared, so a
 * wakeup that comes before block() also releases it.
 */
package com.syrobex.tools.lib.concurrent;

public class ThreadBlocker {

	private boolean mBlocked;
	private boolean mWokenUp = false;
	private String  mCancelMessage = null;

	public ThreadBlocker() {
		mBlocked = false;
	}

	public void blockNoThrow() {
		try {
			block();
		}
		catch (CancelledBlockException err) {
		}
	}

	public synchronized void block()
			throws CancelledBlockException {
		mBlocked = true;
		// Looping on the flag sends a spurious return from wait() back to waiting.
		while (!mWokenUp) {
			try {
				wait();
			}
			catch (InterruptedException err) {
				// An interruption cancels the block.
				cancel(err.toString());
			}
		}

		mBlocked = false;
		if (mCancelMessage != null) {
			throw new CancelledBlockException(mCancelMessage);
		}
	}

	public synchronized void wakeup() {
		mWokenUp = true;
		notifyAll();
	}

	public synchronized void cancel(String message) {
		// Mapping null to "" keeps the message non-null, so block() still throws.
		mCancelMessage = (message == null ? "" : message);
		wakeup();
	}

	synchronized boolean isBlocked() {
		return mBlocked;
	}

	public static class CancelledBlockException
			extends Exception {

		public CancelledBlockException(String message) {
			super(message);
		}
	}
}
