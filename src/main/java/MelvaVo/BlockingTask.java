/*
 * A caller blocks in awaitSignal until signal sets the flag and wakes it; subclasses supply
 * execute, and any failure is carried in a public field.
 */
package MelvaVo;

import com.syrobex.integration.voxar.VoxarProxy;

/**
 * A task whose caller can wait until it has been signaled.
 */
public abstract class BlockingTask {
	public abstract void execute(VoxarProxy remote) throws Throwable;
	
	private boolean signaled = false;
	public Throwable failure = null;
	
	public final synchronized void awaitSignal() {
		while(!signaled) {
			try {
				wait();
			} catch (InterruptedException ignored) {
				// An interrupt ends the wait without a signal and is kept as the failure.
				failure = ignored;
				break;
			}
		}
	}
	
	public final synchronized void signal() {
		signaled = true;
		notify();
	}
	
	public final Throwable getFailure() { return failure; }
	public final void setFailure(Throwable value) { failure = value; }
}
