package MelvaVo;

import SoldeRo.View.LoadRequestType;

/*
 * Interface to load a request of a particular request type for the controller.
 *
 */
public interface RequestTypeResolver {
    /**
     * Loads a request of the specified type for the controller.
     *
     * @param requestType the type of the request
     * @return the viewer window containing the request
     */
    ViewerWindow resolve(LoadRequestType requestType);
}
