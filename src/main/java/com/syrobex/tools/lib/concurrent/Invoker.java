/*
 * Decides where a Runnable runs: it is dropped, queued for the AWT event thread, or run at once on
 * the calling thread.
 */
package com.syrobex.tools.lib.concurrent;

import java.awt.EventQueue;

public interface Invoker {
	
	void invoke(Runnable runnable);
	
	static final Invoker NULL_INVOKER = 
		new Invoker() {
			public void invoke(Runnable runnable) {
				// do nothing
			}
	};

	static final Invoker EVENT_THREAD_INVOKER = 
		new Invoker() {
			public void invoke(Runnable runnable) {
				// Returns at once; the runnable runs later on the event dispatch thread.
				EventQueue.invokeLater(runnable);
			}
	};

	static final Invoker SYNCHRONOUS_INVOKER = 
		new Invoker() {
			public void invoke(Runnable runnable) {
				runnable.run();
			}
	};

}
