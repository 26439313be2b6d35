/*
 * Builds the Search tab of a workspace frame: a DicomSearchPane with study and series result
 * columns and a query panel. The query panel gets search fields, a modality option list and an
 * anonymous ViewerModel bound to the frame's session and the shared data store. Modality options
 * come from the system preference modality query section. They fall back to every known modality
 * if reading that section throws, and are topped up with any missing modality when the data model
 * is enabled. Patient name is a search field unless a PACS search session forbids it.
 */
package MelvaVo;

import GuiUtilities.Util.LabelValuePair;
import GuiUtilities.Util.QueryPanel;

import SoldeRo.Gui.PacsSearchSession;
import SoldeRo.Preferences.PreferencesConstants;
import SoldeRo.Search.ModalityConfiguration;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * Builds the Search tab for use in both the dicom browser and worklist.
 */
public final class SearchTabBuilder {

	/*
	 * Adds the Search tab with its study and series views.
	 */
	public static void addSearchTab(WorkspaceFrame frame, JTabbedPane mainTabs) {
		ViewerDataModel model = ViewerDataModel.getInstance();
		DataSourceManager manager = model.getDataStore();
		DicomSearchPane panel = new DicomSearchPane(frame,
				"Studies", SearchResultColumn.getStudyColumns(), 
				"Series",  SearchResultColumn.getSeriesColumns(), frame.session,
				new PatientSearchMenuExtender(frame), 
				createSearchPanel(frame.session,manager), manager);
		mainTabs.addTab("Search", IconLoader.getIcon("patient.png"), panel, 
			"Does a search on all selected sources.");
	}
	
	private static QueryPanel createSearchPanel(final ViewerSession session, final DataSourceManager manager){
		// The anonymous model captures session and manager, and each of its list methods queries
		// the data store again on every call.
		ViewerModel model = new ViewerModel() {
			private ViewerSession viewerSession = session;
			private DataSourceManager dataSourceManager = manager;
			public List getSeriesList(){
				return dataSourceManager.findItems(viewerSession);
			}
			public DataSourceManager getSource(){
				return dataSourceManager;
			}
			// Puts the first source loaded for QueryFactory.DICOM_SOURCE first, then each found
			// source whose config is the PACS source or the local database, in the order findItems
			// returns them; other configurations are left out. An empty DICOM source list just
			// omits that first entry.
			public List getImageList(){
				List returnList = new ArrayList();
				List pacsList = dataSourceManager.load(QueryFactory.DICOM_SOURCE);
				if (pacsList.size() != 0)
					returnList.add(pacsList.get(0));
				List availableList = dataSourceManager.findItems(viewerSession);
			    Iterator availableIterator = availableList.iterator();
			    while(availableIterator.hasNext()){
			       DataSource  availableBase = (DataSource) availableIterator.next();
				if (availableBase.getConfig().equals(PacsSearchItemFactory.PACS_SOURCE)) 
					returnList.add(availableBase);
					
			       else if (availableBase.getConfig().equals(DataSourceManager.LOCAL_DATABASE)) 
					returnList.add(availableBase);
			    
			    }
				return returnList;
			}
		};		
		return new DicomSearchPanel(buildSearchFields(isPatientNameSearchAllowed(session)), session, buildModalityOptions(), model);
	}
	
	/** Return modality tokens for Modality combobox.
	 * The token map comes from either the IntelePACS system preferences or
	 * the complete list of modalities. When the data model is enabled, any
	 * modality missing from the map is added from the complete list.
	 */	
	private static LabelValuePair[] buildModalityOptions() {
		Map options = getModalityOptionMap();
		
		// Add missing modalities when the data model is enabled
		if (ViewerDataModel.getInstance().enabled) {
			// Missing modalities are appended after the preference ones, since the map keeps
			// insertion order and existing keys are never replaced.
			List missing = Arrays.asList(PreferencesConstants.ALL_MODALITIES);
			Iterator it = missing.iterator();
			while (it.hasNext()) {
				String modality = (String) it.next();
				if (!options.containsKey(modality)) {
					options.put(modality, new LabelValuePair(modality, modality));
				}
			}
		}

		List optionList = new ArrayList(options.values());		
		return (LabelValuePair[])optionList.toArray(new LabelValuePair[optionList.size()]);
	}
	
	private static Map getModalityOptionMap() {
		// LinkedHashMap keeps the preference list's order. Keying by modality value drops
		// duplicates, keeping the first key's position but the last pair put.
		Map rval = new LinkedHashMap();
		try {
			Map qsection = ViewerPreferences.getInstance().getModalityQuerySection();
			ModalityConfiguration mc = new ModalityConfiguration(qsection);
			List options = mc.getAvailableModalityLabelAndValues();
			Iterator it = options.iterator();
			while (it.hasNext()) {
				LabelValuePair pair = (LabelValuePair) it.next();
				String modality = (String) pair.getValue();				
				rval.put(modality, pair);
			}
		} catch (Exception ex) {
			// Entries added before the failure keep their positions, but each is overwritten by a
			// plain pair whose label equals the modality.
			DebugLog.trace("IntelePACS modalities not found in System Preferences. Using all modalities.");
			List missing = Arrays.asList(PreferencesConstants.ALL_MODALITIES);
			Iterator it = missing.iterator();
			while (it.hasNext()) {
				String modality = (String) it.next();
				rval.put(modality, new LabelValuePair(modality, modality));
			}
		}
		return rval;
	}
	
	private static SearchFieldDescriptor[] buildSearchFields(boolean patientNameAllowed){
		List result = new ArrayList();
    	result.add(SearchFieldDescriptor.createForAttribute(DicomAttribute.PatientID));
    	if (patientNameAllowed)
        	result.add(SearchFieldDescriptor.createForAttribute(DicomAttribute.PatientName));
    	result.add(SearchFieldDescriptor.createForAttribute(DicomAttribute.AccessionNumber));
    	result.add(SearchFieldDescriptor.createForAttribute(DicomAttribute.ReferringPhysiciansName));
    	result.add(SearchFieldDescriptor.createForAttribute(DicomAttribute.StudyDescription));
		return (SearchFieldDescriptor[])result.toArray(new SearchFieldDescriptor[result.size()]);
	}
	
	private static boolean isPatientNameSearchAllowed(ViewerSession session) {
		// Only a PacsSearchSession can turn off patient name search; any other search session type
		// allows it.
		if(session.searchSession instanceof PacsSearchSession) {
			final PacsSearchSession pacsSsession = (PacsSearchSession) session.searchSession;
			return pacsSsession.isSearchByPatientNameAllowed();
		} else {
			return true;
		}
	}
	
}
