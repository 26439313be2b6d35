package MelvaVo;

import java.util.EventObject;

/** Notify listeners of a state change of a frame. */
public class NodeStateEvent extends EventObject {
    public final boolean enabled;

    /**
     * Constructor with two args to provide
     * the source of the event and the new state
     */
    public NodeStateEvent(BaseViewerFrame frame, boolean newState) {
        // The frame is the event source; getNode casts it back.
        super(frame);
        this.enabled = newState;
    }

    /** The new state carried by the event. */
    public final boolean isEnabled() {
        return enabled;
    }

    /** Obtains the frame that is the source of the event. */
    public final BaseViewerFrame getNode() {
        return (BaseViewerFrame) getSource();
    }
}
