package MelvaVo;

import SoldeRo.View.LoadRequestType;

/**
 * Utility class for loading requests
 */
public final class LoadRequestResolver {


	/**
	 * Creates a RequestTypeResolver which returns ViewerFrame depending on the LoadRequestType
	 *
	 * @return RequestTypeResolver
	 */
	public static RequestTypeResolver createLoader(final ViewerSession session) {
		// Primary and secondary map to those layout slots and a new-window request to a new viewer;
		// any other request type, including null, goes to the current viewer, or to a new one when
		// the session has none yet (a session opened by File > Open File).
		return new RequestTypeResolver() {

			public ViewerWindow resolve(LoadRequestType requestType) {
				if (requestType == LoadRequestType.LOAD_IN_PRIMARY) {
					return session.getLayoutManager().getPrimary();
				} else if (requestType == LoadRequestType.LOAD_IN_SECONDARY){
					return session.getLayoutManager().getSecondary();
				} else if (requestType == LoadRequestType.LOAD_IN_NEW || session.getLayoutManager().getCurrent() == null) {
					return session.getLayoutManager().createViewingFrame();
				} else {
					return session.getLayoutManager().getCurrent();
				}
			}

		};
	}


	/**
	 * Converts the ArgumentParser to the correct LoadRequestType
	 * based on where the users wants to load the request in the ViewerFrame
	 *
	 * @param p ArgumentParser
	 * @return LoadRequestType
	 */
	public static LoadRequestType toLoadRequestType(final ArgumentParser p) {
		// Primary wins when both flags are set.
		if (p.usePrimaryWindow) {
			return LoadRequestType.LOAD_IN_PRIMARY;
		} else if (p.useSecondaryWindow) {
			return LoadRequestType.LOAD_IN_SECONDARY;
		} else {
			return LoadRequestType.LOAD_IN_CURRENT;
		}

	}

}
