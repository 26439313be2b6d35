/*
 * Builds the Patient menu: one submenu per loaded patient, sorted, holding an entry for each of
 * that patient's studies that is currently selected. Each entry is labelled with the study date
 * and time, modality and description, and carries a status icon. With showAllSeries the entry is a
 * submenu of the study's loaded series; otherwise it is a single item bound to the
 * SELECT-THUMBNAIL-STUDY command. The filter predicate goes to the superclass.
 */
package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.WrappingMenu;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.PredicateUtils;

import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.collections.Predicate;

public final class PatientMenuBuilder extends DatasetMenuContributor {
	/**
	 * Chooses between a series submenu and a single study item for each listed study; true for
	 * createDefault and createFiltered, false for createEmpty.
	 */
	private final boolean showAllSeries;
	
	private PatientMenuBuilder(Predicate filterPredicate, boolean showAllSeries) {
		super(filterPredicate);
		this.showAllSeries = showAllSeries;
	}

	private PatientMenuBuilder(boolean showAllSeries) {
		this(PredicateUtils.TRUE, showAllSeries);
	}
	
	public static PatientMenuBuilder createDefault() {
		return new PatientMenuBuilder(true);
	}
	
	public static PatientMenuBuilder createFiltered(Predicate filterPredicate) {
		return new PatientMenuBuilder(filterPredicate, true);
	}
	
	public static PatientMenuBuilder createEmpty() {
		return new PatientMenuBuilder(false);
	}
	
    public final JMenu createMenu() {
        return new ViewerMenu(this, "Patient", KeyEvent.VK_P);
    }

    public final void populateMenu(ViewerWindow viewer, MinimalMenuInterface menu) {
        List<PatientEntry> patients = viewer.patientData.getPatients();
        List<StudyEntry> selected = viewer.patientData.getSelectedStudies();

        // With nothing loaded the menu gets a single placeholder item.
        if (patients.isEmpty()) {
            menu.add(new JMenuItem("(no series loaded)"));
        } else {
        	// Sorts the returned list in place by PatientEntry's natural order.
        	Collections.sort(patients);

            for(PatientEntry patient : patients) {
            	JMenu patientMenu = new WrappingMenu(patient.patientName);
            	patientMenu.setIcon(IconLoader.load("patient.png"));
            	addStudyMenu(viewer, patientMenu, patient, selected);
            	menu.add(patientMenu);
            }
        }
    }

    private void addStudyMenu(ViewerWindow viewer, JMenu patientMenu, PatientEntry patient, List<StudyEntry> selected) {
    	addSeriesItems(viewer, patientMenu, patient, selected);
    }

    
    private void addSeriesItems(ViewerWindow viewer, JMenu patientMenu, PatientEntry patient, List<StudyEntry> selected) {
        ModalityToolConfig settings = viewer.session.preferenceStore;
        int dateStyle = settings.getDateStyle();
        int timeStyle = settings.getTimeStyle();

        for(StudyEntry series : (List<StudyEntry>) patient.getStudies()) {
        	// Studies of the patient that are not among the selected ones get no entry.
        	if(!selected.contains(series)) {
        		continue;
        	}

            // Example label: a CT study with a date gives "[ date time ] : CT : description", with
            // date and time formatted in the user's chosen styles; a missing date or an UNKNOWN
            // modality drops that part.
            StringBuffer buffer = new StringBuffer();
            if (series.studyDate != null) {
                String datePart = DateFormat.getDateInstance(dateStyle).format(series.studyDate);
                String timePart = DateFormat.getTimeInstance(timeStyle).format(series.studyDate);
                buffer.append("[ ").append(datePart).append(" ").append(timePart).append(" ] : ");
            }
            if (series.modality != Modality.UNKNOWN) {
                buffer.append(series.modality.getModalityString()).append(" : ");
            }
            
            buffer.append(series.description);

			boolean imageGridContainsSeries = (viewer.imageGrid != null) &&
                                              (viewer.imageGrid.containsImageSource(series));
			boolean showEmpty = viewer.patientData.showEmpty;
			// The icon is chosen from whether empty series are shown, whether the image grid
			// already holds this study and whether the study is complete, then scaled to 18.
			ImageIcon statusIcon = getStatusIcon(showEmpty, imageGridContainsSeries, series.complete);
			ScaledImageIcon icon = new ScaledImageIcon(statusIcon, 18);
			if (showAllSeries) {
				JMenu imageMenu = createImageMenu(viewer, series, buffer, icon);
                patientMenu.add(imageMenu);
            } else {
            	JMenuItem imageItem = createImageItem(viewer, patient, series, buffer, icon);
            	patientMenu.add(imageItem);
            }
        }
    }


    private JMenu createImageMenu(ViewerWindow viewer, StudyEntry study, StringBuffer description, Icon icon)
    {
    	JMenu imageMenu = new WrappingMenu(description.toString());
        imageMenu.setIcon(icon);
        
        // Works on a copy so the study's own list is unchanged; retainAll keeps only series also
        // in the patient data's series list, in the study's order.
        List<String> seriesList = new ArrayList<String>(study.getSeries());
        seriesList.retainAll(viewer.patientData.getSeriesList());
        addMenuItems(viewer, imageMenu, seriesList);

        return imageMenu;
    }

    private static ToolMenuItem createImageItem(ViewerWindow viewer, PatientEntry patient, StudyEntry study,
                                                  StringBuffer description, ImageIcon icon) {
    	// The key pairs the patient id with the study's accession number and instance UID for the
    	// listener.
    	StudyKey uid = new StudyKey(patient.patientId, study.accessionNumber, study.studyInstanceUid);
    	ThumbnailMenuListener listener = new ThumbnailMenuListener(viewer, uid);
        return new ToolMenuItem("SELECT-THUMBNAIL-STUDY", description.toString(), icon, 0, listener);
    }
}
