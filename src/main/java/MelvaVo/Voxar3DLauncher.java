/*
 * Adds a menu item and a toolbar button, both created disabled, that open a series in an external
 * 3D viewer found at the configured application path. Launching collects the SOP instance UID of
 * each image in series order and hands the list to an importer obtained for that path. The icon is
 * loaded once and cached.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public final class Voxar3DLauncher extends ExternalViewerLauncher {

	private final ApplicationPathPreference context;
	private ImageIcon icon;

	public Voxar3DLauncher( final ApplicationPathPreference path, final ViewerWindow viewerWindow ) {
		super( viewerWindow );
		context = path;
	}

	public final ImageIcon getIcon() {
		if( icon == null ) {
			icon = IconLoader.loadIcon( "voxar3d.png" );
		}
		return icon;
	}

	public final JMenuItem createMenuItem() {
		final ToolMenuItem v3dItem = new ToolMenuItem( "LAUNCH-EXTERNAL-VIEWER", "Launch Voxar 3D", getIcon(), KeyEvent.VK_V, this );
		v3dItem.setEnabled( false );
		return v3dItem;
	}

	public final JButton createButton() {
		final ToolbarButton v3dButton = new ToolbarButton( "LAUNCH-EXTERNAL-VIEWER-BUTTON", "Launch Voxar 3D", getIcon(), this );
		v3dButton.setEnabled( false );
		return v3dButton;
	}

	public final boolean isApplicable( final SeriesView seriesView ) {
		final DatasetSeries resolvedSeries = seriesView.getSeriesData();
		// Applicable only to a non-empty series that is not server-backed and only when the
		// configured path is valid.
		if( resolvedSeries.isEmpty() || resolvedSeries.isServerBacked() || !shouldHideButton() ) {
			return false;
		}
		return true;
	}

	public final boolean shouldHideButton() {
		return context.isPathValid();
	}

	public final String getLaunchName() {
		return "Voxar3D";
	}

	private static List collectSopUids( final DatasetSeries series ) {
		// Presized to the image total. UIDs are added in the order getImageIds returns them.
		final List images = new ArrayList( series.getImageTotal() );

		final SeriesHeader h = series.getSeriesHeader();

		for( final Iterator i = series.getImageIds().iterator(); i.hasNext(); ) {
			final ImageId currentImage = (ImageId)i.next();
			images.add( h.getImageSopInstanceUid( currentImage ) );
		}
		return images;
	}

	public final boolean launchViewer( final SeriesView seriesView ) throws IOException {
		try {
			final List imageUids = collectSopUids( seriesView.getSeriesData() );
			getLauncher().loadImages( imageUids );
			return true;
		}
		catch( final Throwable t ) {
			// Any Throwable is rewrapped as an IOException that carries the original's text and
			// stack trace, so callers only need to handle IOException.
			final IOException i = new IOException( t.toString() );
			i.setStackTrace( t.getStackTrace() );
			throw i;
		}
	}

	private Voxar3DImporter getLauncher() {
		return Voxar3DImporter.getInstance( context.getPath() );
	}

}
