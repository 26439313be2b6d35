/*
 * Launches MedView on a freshly exported copy of the current series. buildCommand exports the
 * DICOM data first, splits the configured application path on double quotes into command tokens,
 * and appends an -import option with the canonical path of the export file. The remaining methods
 * give the DicomExporter base its menu item, name, icon, export key and image set.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;

import com.syrobex.lib.dicomtools.Modality;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Exports the current series and launches MedView on the exported file.
 */
public final class MedViewLauncher extends DicomExporter {

	public MedViewLauncher(ApplicationPathPreference pref, ViewerWindow frame) {
		super(pref, frame);
	}

	public final String[] buildCommand(DatasetSeries imageSeries) throws IOException {
		exportDicom();

		SplitQuoted split = new SplitQuoted('"');
		List tokens = split.split(session.getPath()); 
		tokens.add("-import");
		tokens.add(getExportFile().getCanonicalPath());
		
		showStatus("Launching " + getLaunchName());

		return (String[])tokens.toArray(new String[tokens.size()]);
	}

	public final JMenuItem createMenuItem() {
		ToolMenuItem menu = 
			new ToolMenuItem("LAUNCH-EXTERNAL-VIEWER", 
				"Launch MedView", getIcon(), 
				0, this);
		menu.setEnabled(false);
		return menu;
	}

	public final String getLaunchName() {
		return "MedView";
	}
	
	public final ImageIcon getIcon() {
		return IconLoader.getIcon("medview-48.png");
	}

	public final String getExportKey() {
		return "MedView";
	}

	public final Set getImages() {
		return getDefaultImages();
	}

	public final boolean needsHeader(DicomSeries imageSeries) {
		boolean nh = false;
		// Only series whose modality is PT ask for a header; every other modality returns false.
		if (imageSeries.getModality() == Modality.PT) {
			nh = true;
		}
		return nh;
	}

}
