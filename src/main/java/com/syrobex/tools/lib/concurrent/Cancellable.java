/*
 * Work that can be cancelled; NULL_INSTANCE ignores every cancel call.
 */
package com.syrobex.tools.lib.concurrent;

public interface Cancellable {
	public static Cancellable NULL_INSTANCE = new Cancellable() {
		@Override
		public void cancel() {
			// no-op
		};
	};

	void cancel();
}
