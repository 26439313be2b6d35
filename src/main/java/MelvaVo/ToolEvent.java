/*
 * An event raised by a ModalityToolConfig, which it keeps as its source; it carries nothing else.
 */
package MelvaVo;

import java.util.EventObject;

public class ToolEvent extends EventObject {

    public ToolEvent(ModalityToolConfig source) {
        super(source);
    }
}
