/*
 * A mutable long counter that starts at 0 or -1, steps by one, and can be copied from or compared
 * with another counter to detect change.
 */
package MelvaVo;

public final class Counter {
	public long value;

	public Counter() {
		this(false);
	}

	/**
	 * @param invalid starts the counter at -1 instead of 0
	 */
	public Counter(boolean invalid) {
		this.value = invalid ? -1 : 0;
	}

	public final void increment() {
		value++;
	}

	private static void noOp() {
	}

	public final void copyFrom(Counter copy) {
		this.value = copy.value;
	}

	public final boolean differsFrom(Counter copy) {
		return (value != copy.value);
	}

}
