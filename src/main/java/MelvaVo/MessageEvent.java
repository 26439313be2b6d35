/*
 * Event that carries a string as its source, returned by getValue.
 */
package MelvaVo;

import java.util.EventObject;

public class MessageEvent extends EventObject {
	public MessageEvent(final String s) {
		super(s);
	}

	public String getValue() {
		return (String) this.getSource();
	}
}
