/*
 * Cancels the wrapped task and then stops the given Swing timer, so a single cancel call halts
 * both the work and its timer-driven updates.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.Cancellable;

import javax.swing.Timer;

public final class TimedCancellable implements Cancellable {
    
	private final Cancellable cancellable;
	private final Timer timer;
	private UploadTask owner;
	
	public TimedCancellable(final UploadTask owner, final Cancellable cancellable, final Timer timer) {
		this.cancellable = cancellable;
		this.timer = timer;
	}
	
	public final void cancel() {
		cancellable.cancel();
		timer.stop();
	}
}
