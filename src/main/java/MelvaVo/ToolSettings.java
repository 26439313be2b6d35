package MelvaVo;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * Pairs a tool's settings component with a handler for its events.
 */
public interface ToolSettings {
    public abstract JComponent getComponent();

    public abstract void handleEvent(EventObject event);

}
