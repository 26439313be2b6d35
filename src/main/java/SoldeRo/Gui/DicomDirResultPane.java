/*
 * Shows studies and their series in two tables inside a split pane, and adds the extender's extra
 * items to the study and series popup menus. When the user views a selection, the selected series
 * are passed to the SeriesViewer. Alongside them, every series of the loaded studies that share a
 * patient ID with the selection is sent as related series.
 */
package SoldeRo.Gui;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

public class DicomDirResultPane extends GenericResultPane
{
	private final SeriesViewer mSeriesViewer;

	public DicomDirResultPane(SeriesViewer viewer, 
							  SearchSession session, 
							  PatientSearchExtender patientSearchExtender, 
							  Map studyDisplayFields, 
							  Map seriesDisplayFields, 
							  boolean hideSeries)
	{
		super(session, patientSearchExtender);
		mSeriesViewer = viewer;
		guiInit(studyDisplayFields, seriesDisplayFields, hideSeries);
	}

	private void guiInit(Map pStudyDisplayFields, Map pSeriesDisplayFields, boolean hideSeries)
	{
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(3, 3, 3, 3));

		// The study table starts empty; rows arrive later through updateData.
		initStudyTable(new ArrayList<Study>(), getStudyColumns(pStudyDisplayFields));
		initSeriesTable(getSeriesColumns(pSeriesDisplayFields));

		initSplitPane();
		add(mSplitPane);
		mSplitPane.setDividerSize(15);

		if(hideSeries)
		{
			// Placing the divider at the split pane's full preferred height pushes the series
			// table out of view.
			mSplitPane.setDividerLocation((int) mSplitPane.getPreferredSize().getHeight());
		}
	}

	protected JPopupMenu createStudyMenu()
	{
		JPopupMenu popupMenu = super.createStudyMenu();
		extendMenu(PatientSearchExtender.PatientMenuType.STUDY_EXTRAS, popupMenu);
		return popupMenu;
	}

	protected JPopupMenu createSeriesMenu(ActionListener menuActionListener)
	{
		JPopupMenu popupMenu = super.createSeriesMenu(menuActionListener);
		extendMenu(PatientSearchExtender.PatientMenuType.SERIES_EXTRAS, popupMenu);
		return popupMenu;
	}

	protected void viewData(ViewSet viewSet, LoadRequestType loadType)
	{
		// With no selected series, nothing is loaded and the viewer reports an error instead.
		List currentSeries = viewSet.getSelectedSeries();
		List related = currentSeries != null ? findRelatedSeries(currentSeries) : null;
		if(currentSeries != null)
		{
			mSeriesViewer.loadSeries(currentSeries, loadType);
			mSeriesViewer.setRelatedSeries(related);
		}
		else
		{
			mSeriesViewer.showError("Nothing to load");
		}
	}

	/**
	 * Collects the patient IDs of the given series, then returns every series of each loaded study
	 * with a matching ID, including the given series themselves. For example, one selected series
	 * of patient A, with studies A1 (2 series) and A2 (3 series) loaded, yields 5 series.
	 */
	private List findRelatedSeries(List series)
	{
		final StudyTableModel model = (StudyTableModel) mStudyTable.getModel();
		List allStudies = model.getAllStudies();
		Set patientIds = new HashSet();
		for(Iterator iterator = series.iterator(); iterator.hasNext();)
		{
			Series currentSeries = (Series) iterator.next();
			patientIds.add(currentSeries.getPatientId());
		}

		List result = new ArrayList();
		for(Iterator iterator = allStudies.iterator(); iterator.hasNext();)
		{
			Study study = (Study) iterator.next();
			if(patientIds.contains(study.getPatientId()))
			{
				result.addAll(study.getSeriesList());
			}
		}

		return result;
	}
}
