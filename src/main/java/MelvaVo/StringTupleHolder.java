package MelvaVo;

public class StringTupleHolder extends SessionEvent {
	/**
	 * All four strings are passed to SessionEvent in the same order.
	 */
	public StringTupleHolder(final Object source, final String string1, final String string2, final String string3, final String string4) {
		super(source, string1, string2, string3, string4);
	}
}
