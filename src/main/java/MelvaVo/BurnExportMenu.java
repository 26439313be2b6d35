/*
 * Adds burn-to-CD and DICOM export items to the patient search study and series menus of a
 * workspace host, and runs whichever export the user picks. Each item's listener collects the
 * selected items and calls startExport. startExport picks and checks a target folder, limits the
 * job by free space, and starts an ExportTask while a progress dialog is shown. The export
 * listener then either shows a summary or starts an asynchronous burn of the exported folder,
 * whose own listener shows the summary. contributeMenu calls initListeners, which creates the
 * listeners once, before it builds any item.
 */
package MelvaVo;

import DataModels.CompositeDataModel;
import DataModels.WrappedDataModel;

import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Util.EnhancedJFileChooser;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import SoldeRo.Data.Series;
import SoldeRo.Gui.PatientSearchActionHandler;
import SoldeRo.Gui.PatientSearchExtender;

import LandeNor.ControlFile;
import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import Viewer.Util.CDBurningUtilities;

import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.systemutilities.lib.SystemUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public final class BurnExportMenu extends ViewerExtension
{
    private static final String BURN_LABEL = "Burn to CD";
    private static final String EXPORT_DICOM_LABEL = "Export DICOM";
    private static final String EXPORT_VIEWER_LABEL = "Export DICOM (with MelvaVo)";

    /**
     * The session frame given at construction; it is the parent of every dialog and supplies the
     * session, control file and active context.
     */
    private SessionFrame _host;
    private ActionListener _burnListener;
    private ActionListener _exportListener;
    private ActionListener _exportViewerListener;
    /**
     * Most recent burn items built for the study and series menus.
     */
    private JMenuItem _burnStudyItem;
    private JMenuItem _burnSeriesItem;
    /**
     * Shared by all DICOM menu items; it decides burn and viewer from the action command instead
     * of holding fixed flags.
     */
    private ActionListener _dicomListener;

    public BurnExportMenu(SessionFrame frame)
    {
        super(frame.session);
        _host = frame;
    }
    
    /**
     * Plain exports ask the user for a directory, while burns use the folder the OS stages CD
     * files in. A null return, including when that burn path is blank, makes startExport stop at
     * once.
     */
    private File _getExportFolder(boolean burnCd)
    {
        File dir;
        
        if (!burnCd) {
        	dir = EnhancedJFileChooser.chooseDirectory(_host, null);
        } else {
	        String badmojo;
	        dir = null;
	        // The path is read once into badmojo so the same value is both tested for blank and
	        // used to build the File.
	        if (StringCheck.isStringBlank(badmojo = CDBurningUtilities.getBurnFolderPath())) {
	            DebugManager.getDefault().printError("CDBurningUtilities.getBurnFolderPath() returned a blank string. Can't burn a CD!");
	            ExportUtilities.showMessageDialog(_host, "Error", "Could not get the CD burning export folder from the OS. "
	            	+"Perhaps CD burning is not supported in this version of Windows?");
	        } else {
	        	dir = new File(badmojo);
	        }
        }
        
        return dir;
    }
    
    /**
     * Returns true when verifyExportFolder accepts the folder as it is. Otherwise a burn requires
     * the folder contents to be erased, and a plain export requires the user to agree to write
     * into a non-empty folder; refusing either returns false. A FileNotFoundException from these
     * checks is shown to the user and also gives false.
     */
    private static boolean _confirmExportFolder(Component parent, File folder, boolean burn)
    {
    	try {
	    	if (ExportUtilities.verifyExportFolder(folder)) {
	    		return true;
	    	} else if (burn && !ExportUtilities.eraseFolderContents(parent, folder)) {
	    		return false;
	    	} else if (!burn && !_confirmNonEmptyFolder(parent, folder)) {
	    		return false;
	    	}
    	} catch (FileNotFoundException e) {
            ExportUtilities.showMessageDialog(parent, "Export Error", e.getMessage());
            return false;
    	}
    	return true;
    }
    
    /**
     * Returns the user's answer; declining makes _confirmExportFolder return false and startExport
     * return.
     */
    private static boolean _confirmNonEmptyFolder(Component parent, File folder)
    {
        boolean goForIt = ExportUtilities.askOptionDialog(parent, 
        		"Export folder not empty",
        		"Export folder " + folder.getAbsolutePath() + " not empty.\n" +
				"Continue anyway?",
				"Continue",
				false);
        return goForIt;
    }
    
    /**
     * Burn and export use different icon pairs; the larger folder icon is loaded at 24 by 24.
     */
    private ExportProgressDialog _createExportDialog(boolean burn)
    {
        ImageIcon dialogIcon = IconLoader.load(burn ? "cdr-small.png" : "export-dir-small.png");
        ImageIcon exportFolderIcon = IconLoader.load(burn ? "cdr.png" : "export-dir.png", 24, 24);
        return new ExportProgressDialog(_host, "Export..", dialogIcon, exportFolderIcon);
    }

    /**
     * Runs the native burn of the given folder name. A negative result is turned into a
     * RuntimeException so the failure path of the caller's listener handles it; zero or above
     * counts as success with a null result.
     */
    private static Callable _createBurnTask(final String exportFolderName)
    {
        return new Callable() {
            public Object call() throws Exception
            {
                int result = CDBurningUtilities.burn(exportFolderName);
                if (result < 0) {
                    throw new RuntimeException("CDBurningUtilities.burn() function returned a negative result indicating some sort of error: " + result);
                }
                return null;
            }
        };
    }

    /**
     * Listener for the burn step. The summary dialog opens only after the burn succeeds. A burn
     * failure is printed and also shown to the user in a message dialog.
     */
    private static CallListener _createViewerListener(final Component parent, final File exportFolder, final String exportFolderName,
			final DicomDir exportResult)
	{
		return new CallListener() {
			public void handleSuccess(Object result) {
				// The two true flags mark the summary as a burn that includes the viewer.
				new ExportSummaryDialog((Frame) parent, exportFolder.getAbsolutePath(), exportFolderName, exportResult, true, true);
			}
			public void handleException(Exception launchTaskEx) {
				launchTaskEx.printStackTrace();
				ExportUtilities.showMessageDialog(parent, "Error", "An unexpected error occurred while burning the CD.");
			}
			public void handleCancel() {}
			public void handleFinally() {
			}
		};
	}

	/**
	 * Handles the outcome of the export job; on success the result is cast to DicomDir, which
	 * becomes the content that is summarised or burned.
	 */
	private CallListener _createExportListener(final File path, final ExportProgressDialog cuttingCounter, final String exportFolderName, 
			final boolean burn, final boolean includeViewer)
	{
	    return new CallAdapter() {
	        public void handleSuccess(Object result) {
	            DicomDir exportResult = (DicomDir) result;
	            if (burn) {
	            	// The burn is confirmed against the recorder drive again after the export; a
	            	// false answer ends here with nothing burned.
	            	if (!ExportUtilities.burnCd(_host, new File(CDBurningUtilities.getRecorderDriveLetter()))) {
	            		return;
	            	}
	            	// The dialog's cancellable is switched from the export task to the burn task,
	            	// so cancelling targets the step that is now running; the burn's listener is
	            	// called through the event-thread invoker.
	            	cuttingCounter.cancellable = CallableUtilities.execute(
	                        _createBurnTask(exportFolderName),
	                        _createViewerListener(_host, path, exportFolderName, exportResult),
	                        Invoker.EVENT_THREAD_INVOKER);
	            } else {
	                new ExportSummaryDialog(_host, path.getAbsolutePath(), exportFolderName, exportResult, burn, includeViewer);
	            }
	        }
	
	        public void handleException(Exception exportEx) {
	            // UserMessageException carries a message meant for display; any other exception
	            // gets a generic message, and every exception is logged.
	            if (exportEx instanceof UserMessageException) {
	                UserMessageException umx = (UserMessageException) exportEx;
	                ExportUtilities.showMessageDialog(_host, "Error", umx.getUserMessage());
	            } else {
	                ExportUtilities.showMessageDialog(_host, "Error", "An Unexpected error occurred while exporting.");
	            }
	            DebugManager.getDefault().printException("Error exporting. Export stopped.", exportEx);
	        }
	
	        public void handleFinally() {
	            // Hides the progress dialog once the export call ends, whichever path it took.
	            cuttingCounter.hide();
	        }
	    };
	}

	/**
	 * Steps run in order, and any refusal returns early: pick the folder, confirm the folder,
	 * confirm the burn drive, then build the dialog, listener, extra task and space limit before
	 * launching. When burn is true, the burn branch picks the extra task regardless of
	 * includeViewer.
	 */
	private void startExport(final List studySeriesItems, final boolean burn, final boolean includeViewer) 
	{
	    File path = _getExportFolder(burn);
	    if (path == null) {
	        return;
	    }
	    if (!_confirmExportFolder(_host, path, burn)) {
	    	return;
	    }
	    if (burn) {
	    	if (!ExportUtilities.burnCd(_host, new File(CDBurningUtilities.getRecorderDriveLetter()))) {
	    		return ;
	    	}
	    }
	
	    ExportProgressDialog cuttingCounter = _createExportDialog(burn);
	    // The folder name comes from the selected items and is reused for the burn and the summary
	    // dialog.
	    final String exportFolderName = ExportUtilities.buildExportFolderName(studySeriesItems);
	    CallListener exportListener = this._createExportListener(path, cuttingCounter, exportFolderName, burn, includeViewer);
	
	    //
	    // get the additional tasks: one for burning, one for the viewer
	    //
	    Callable auxTask = null;
	    ControlFile cf = _host.session.controlFile;
	    // A plain export without the viewer gets no extra task, so auxTask stays null.
	    if (burn) {
	    	auxTask = ExportUtilities.createControlFileTask(cf);
	    } else if (includeViewer) {
	    	auxTask = ExportUtilities.createControlFileFileTask(cf, path);
	    }
	
	    // the usable space is limited by the export disk and, when burning, by the CD
		long diskFree = SystemUtilities.getFreeDiskSpace(path.getAbsolutePath());
    		
		// space kept free on the CD
		long reservedSpace = 26460000L;
		// Example: disk free 5,000,000,000 and media free 700,000,000 give cdBurnFree 673,540,000
		// after the reserve, which becomes the limit. With only 600,000,000 on disk, the trace
		// below is printed and the disk value is kept.
		if (burn) {
			long cdBurnFree = CDBurningUtilities.getFreeMediaSpace() - reservedSpace;
			if (cdBurnFree > diskFree) {
				DebugManager.getDefault().printTrace("not enough space on disk from CD burning. "+diskFree+" on disk vs "+cdBurnFree+" on CD.");
			}
			diskFree = Math.min(diskFree, cdBurnFree);
		}
		DebugManager.getDefault().printTrace("CD burning is " + (burn ? "on" : "off") + " and free space is " + diskFree );
	
	    try {
	        // When burning, the space limit passed in is the smaller of the disk and CD values; a
	        // DicomSizeException from building or running the job is shown as an error.
	        ExportJob exporterTask = new ExportJob("DicomDir", path, auxTask, diskFree);
	        ExportTask launchTask = new ExportTask(_host.session, studySeriesItems, cuttingCounter, exporterTask, exportListener);
	        // Setting the cancellable before show lets the dialog cancel the export task from the
	        // start.
	        cuttingCounter.cancellable = launchTask;
	        cuttingCounter.show();
	        launchTask.export();
	    } catch(DicomSizeException se) {
	        ExportUtilities.showMessageDialog(_host, "Error", se.getMessage());
	        return;
	    }
	}

    
    /**
     * Menu listener with fixed burn and viewer flags, used by the study and series menus.
     */
    private class ExportActionListener implements ActionListener
    {
        private final boolean burn;
        private final boolean includeViewer;

        public ExportActionListener(boolean burn, boolean includeViewer)
        {
            this.burn = burn;
            this.includeViewer = includeViewer;
        }

        public void actionPerformed(ActionEvent evt)
        {
            PatientSearchActionHandler patientSearchAH = new PatientSearchActionHandler(evt);
            // CollectionUtils.transform replaces each Series in this list in place with a wrapped
            // composite of its series and study models, built in the session's active context.
            // startExport therefore receives the wrapped models, not Series objects.
            List studySeriesItems = patientSearchAH.getViewSet().getSelectedSeries();
            CollectionUtils.transform(studySeriesItems, new Transformer() {
				public Object transform(Object selectedObject) {
					PatientSeriesDataModel seriesDataModel = new PatientSeriesDataModel((Series) selectedObject,
							_host.session.activeContext);
					PatientStudyDataModel studyDataModel = new PatientStudyDataModel(
							((Series) selectedObject).getStudy(), _host.session.activeContext);
	            	return new WrappedDataModel(new CompositeDataModel(seriesDataModel, studyDataModel));
				}
            });
            startExport(studySeriesItems, burn, includeViewer);
        }
    }

    private ActionListener _createSeriesListener(boolean burn, boolean includeViewer)
    {
        return new ExportActionListener(burn, includeViewer);
    }

    public void handleEvent(ViewerEvent evt)
    {
        // no events needed
    }

    /**
     * Contributes no toolbar buttons; false reports that nothing was added.
     */
    public boolean contributeToolBar(ToolBarContext tbc, JToolBar toolBar) {
        return false;
    }

    /**
     * Creates the four listeners once; the null check on _burnListener turns later calls into
     * no-ops, so every contributeMenu call shares the same instances.
     */
    private void initListeners()
    {
        if (_burnListener != null) return; // already inited
        oink: {
	        _burnListener = _createSeriesListener(true, true);
	        _exportListener = _createSeriesListener(false, false);
	        _exportViewerListener = _createSeriesListener(false, true);
	        _dicomListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
		            List studySeriesItems = getSelectedItems(evt);
		            String cmd = evt.getActionCommand();
		            // Example: BURN-SERIES-CD gives burn and viewer true, EXPORT-SERIES gives both
		            // false, and EXPORT-STUDIES_WITH_VIEWER gives burn false and viewer true.
		            // Unlike ExportActionListener, this listener passes the items from
		            // getSelectedItems to startExport without wrapping them.
		            boolean burn = (cmd.equals("BURN-SERIES-CD") || cmd.equals("BURN-STUDY-CD"));
		            boolean includeViewer =	(cmd.equals("EXPORT-SERIES_WITH_VIEWER") || cmd.equals("EXPORT-STUDIES_WITH_VIEWER") || burn);
		            startExport(studySeriesItems, burn, includeViewer);
				}
	        };
        }

    }

    /**
     *
     * @param evt the menu action event
     * @return the items selected in the series or study pane
     */
    public static List getSelectedItems(ActionEvent evt)
    {
        // Finds the master detail panel, the source table and the search pane among the components
        // tied to the event. Each class is loaded by name on first use and cached in a static
        // field.
        MasterDetailPanel mdPane = (MasterDetailPanel) EventUtil.findComponent(evt, 
        		masterDetailPanelClass == null ? masterDetailPanelClass = loadClassByName("GuiUtilities.Table.MasterDetailPanel") : masterDetailPanelClass);
        JTable srcTable = (JTable) EventUtil.findComponent(evt, jTableClass == null ? jTableClass = loadClassByName("javax.swing.JTable") : jTableClass);
        DicomSearchPane searchPane = (DicomSearchPane) EventUtil.findComponent(evt, 
        		viewerSelectionClass == null ? viewerSelectionClass = loadClassByName("MelvaVo.DicomSearchPane") : viewerSelectionClass);
        //
        // if the selection is from the table located in the master detail pane with series listed
        // then get the selected items from the series pane. If the selection is from the main study
        // table, then get the selected items from the study pane
        //
        List selectedItems = mdPane.getDetailTable() == srcTable ? searchPane.getSeriesPane().getSelectedItems() : searchPane.getStudyPane().getSelectedItems();
        return selectedItems;
    }

    /**
     * Builds an item with a 16 by 16 icon; the action command set here is what _dicomListener
     * reads to pick the export mode.
     */
    private static JMenuItem createMenuItem(String label, String cmdName, String iconFilename, ActionListener l)
    {
        JMenuItem item = new JMenuItem(label, IconLoader.load(iconFilename, 16, 16));
        item.setActionCommand(cmdName);
        item.addActionListener(l);
        return item;
    }

    /**
     * Adds items only when the host is an WorkspaceFrame. Returns false for unknown menu
     * types so that nothing is contributed. Burn items are disabled when no recordable drive is
     * reported.
     */
    public boolean contributeMenu(MenuType menuType, MinimalMenuInterface destMenu)
    {
        if (!(_host instanceof WorkspaceFrame)) {
            return false;
        }
        // The listeners must exist before the items below are built, since each item captures its
        // listener when it is created.
        initListeners();
        // The study and series menus use the fixed-flag listeners; the DICOM menus further down
        // share _dicomListener and rely on each item's command.
        if (menuType == PatientSearchExtender.PatientMenuType.STUDY_EXTRAS) {
            destMenu.addSeparator();
            _burnStudyItem = createMenuItem(BURN_LABEL, "BURN-STUDY-CD", "cdr.png", _burnListener);
            destMenu.add(_burnStudyItem);
            // The enabled state is read only once, when the item is built.
            _burnStudyItem.setEnabled(CDBurningUtilities.hasRecordableDrive());
            destMenu.add(createMenuItem(EXPORT_DICOM_LABEL, "EXPORT-STUDIES", "export-dir.png", _exportListener));
            destMenu.add(createMenuItem(EXPORT_VIEWER_LABEL, "EXPORT-STUDIES_WITH_VIEWER", "export-dir.png", _exportViewerListener));
        } else if (menuType == PatientSearchExtender.PatientMenuType.SERIES_EXTRAS) {
            destMenu.addSeparator();
            _burnSeriesItem = createMenuItem(BURN_LABEL, "BURN-SERIES-CD", "cdr.png", _burnListener);
            destMenu.add(_burnSeriesItem);
            _burnSeriesItem.setEnabled(CDBurningUtilities.hasRecordableDrive());
            destMenu.add(createMenuItem(EXPORT_DICOM_LABEL, "EXPORT-SERIES", "export-dir.png", _exportListener));
            destMenu.add(createMenuItem(EXPORT_VIEWER_LABEL, "EXPORT-SERIES_WITH_VIEWER", "export-dir.png", _exportViewerListener));
        } else if (menuType == PatientSearchExtender.PatientMenuType.DICOM_STUDY_EXTRAS) {
            destMenu.addSeparator();
            JMenuItem dicomMi = createMenuItem(BURN_LABEL, "BURN-STUDY-CD", "cdr.png", _dicomListener);
            destMenu.add(dicomMi);
            dicomMi.setEnabled(CDBurningUtilities.hasRecordableDrive());
            // The EXPORT-SERIES command on this study item still yields burn and viewer false in
            // _dicomListener.
            destMenu.add(createMenuItem(EXPORT_DICOM_LABEL, "EXPORT-SERIES", "export-dir.png", _dicomListener));
            destMenu.add(createMenuItem(EXPORT_VIEWER_LABEL, "EXPORT-STUDIES_WITH_VIEWER", "export-dir.png", _dicomListener));
        } else if (menuType == PatientSearchExtender.PatientMenuType.DICOM_SERIES_EXTRAS) {
            destMenu.addSeparator();
            JMenuItem dicomMi = createMenuItem(BURN_LABEL, "BURN-SERIES-CD", "cdr.png", _dicomListener);
            destMenu.add(dicomMi);
            dicomMi.setEnabled(CDBurningUtilities.hasRecordableDrive());
            destMenu.add(createMenuItem(EXPORT_DICOM_LABEL, "EXPORT-SERIES", "export-dir.png", _dicomListener));
            destMenu.add(createMenuItem(EXPORT_VIEWER_LABEL, "EXPORT-SERIES_WITH_VIEWER", "export-dir.png", _dicomListener));
        } else {
            return false;
        }
        return true;
    }


    /**
     * Class caches for getSelectedItems; each stays null until its first use.
     */
    private static Class masterDetailPanelClass;
    private static Class jTableClass;
    private static Class viewerSelectionClass;
    
	/**
	 * Loads a class by name and turns ClassNotFoundException into a NoClassDefFoundError that
	 * keeps the original as its cause.
	 */
	private static Class loadClassByName(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
