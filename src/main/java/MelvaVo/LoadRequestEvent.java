/*
 * Describes a load request from the window passed as the event source: it holds the request type
 * and an optional viewer window, and each subclass supplies the loader through createLoader.
 */
package MelvaVo;

import SoldeRo.View.LoadRequestType;

import java.awt.Window;
import java.util.EventObject;

public abstract class LoadRequestEvent extends EventObject {

    public final LoadRequestType requestType;

    /**
     * Stays null until setViewingFrame is called.
     */
    public ViewerWindow viewingFrame = null;

    public LoadRequestEvent(Window w, LoadRequestType requestType) {
        super(w);
        this.requestType = requestType;
    }

    public final LoadRequestType getRequestType() {
        return requestType;
    }

    public final void setViewingFrame(ViewerWindow viewingFrame) {
        this.viewingFrame = viewingFrame;
    }

    public final ViewerWindow getViewingFrame() {
        return viewingFrame;
    }

    public abstract PredicateProvider createLoader();
}
