/*
 * Offers a thumbnail toggle only for viewer windows outside the 3D context. For those,
 * createComponent installs the toggle as the controller's linking mode and returns it. Any other
 * viewer gets null.
 */
package MelvaVo;

public final class ThumbnailViewAction extends ViewAction {

	public final boolean isActive() {
		return false;
	}

	public final ViewerExtension createComponent( final SessionFrame viewer ) {
		if( viewer instanceof ViewerWindow && ( viewer.appContext != ItemKind.VIEW_3D ) ) {
			final ViewerWindow viewerWindow = (ViewerWindow)viewer;
			final ThumbnailViewToggle thumbnailToggle = new ThumbnailViewToggle( viewerWindow );
			( (ViewerModeController)viewerWindow.mainController ).setLinkingMode( thumbnailToggle );
			return thumbnailToggle;
		}
		return null;
	}

	public final String getName() {
		return "Thumbnails";
	}

}
