/*
 * An EventObject whose source must be a Swing panel and which also carries an arbitrary initiator
 * object; toString reports the class name, source and initiator.
 */
package MelvaVo;

import java.util.EventObject;

import javax.swing.JPanel;

public class InitiatedEvent extends EventObject {

    private final Object initiator;

    public InitiatedEvent(JPanel source, Object initiator) {
        super(source);
        this.initiator = initiator;
    }

    public final Object getInitiator() {
        return initiator;
    }

    @Override
    public String toString() {
        return new StringBuffer().append(getClass().getName()).append(": source = ").append(source).append(", initiator = ").append(initiator).toString();
    }
}
