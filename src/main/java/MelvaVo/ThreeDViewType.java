/*
 * A view action named "3D View" that always reports itself inactive and returns a
 * PerspectiveController as its menu. It builds a toolbar menu contributor only for ViewerWindow
 * containers.
 */
package MelvaVo;

public final class ThreeDViewType extends ViewAction {

	@Override
	public ViewerExtension createComponent(final SessionFrame tabRootContainer) {
		if (tabRootContainer instanceof ViewerWindow) {
			return new ToolbarMenuContributor((ViewerWindow)tabRootContainer, this);
		}
		// Any container other than a ViewerWindow gets no extension.
		return null;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String getName() {
		return "3D View";
	}

	@Override
	public BasePreference createMenu(final ViewerSession viewerSession) {
		return new PerspectiveController(viewerSession);
	}
}
