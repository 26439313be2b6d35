/*
 * Builds a settings form for the viewer's local storage: the data directory, long-term disk
 * caching, high and low disk watermarks, the DICOM service status and a local database rebuild.
 * onInitialize loads ViewerPreferences, lays out the sections, then applies the stored directory
 * and caching state. After that, every edit goes through setDataDirectory, setCachingEnabled and
 * updateControlStates, which recompute which controls are enabled and which warning shows. Edits
 * stay in the widgets and watermark fields until onCleanup writes them to ViewerPreferences,
 * TempDirectoryManager and CViewer. While the panel sits in a shown hierarchy, a Swing timer
 * re-queries the DICOM service every five seconds, and that query also decides whether rebuild is
 * enabled.
 */
package MelvaVo;

import FileUtilities.FileOperations;
import FileUtilities.PropertiesFile;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.EnhancedJFileChooser;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import StringUtilities.StringCheck;
import StringUtilities.UiString;

import Viewer.Gui.Mainframe.CViewer;

import com.syrobex.systemutilities.lib.SystemUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public final class LocalStoragePanel extends FormPanel
{
	/**
	 * Gaps in pixels for every BorderLayout panel built here.
	 */
	private static final int HORIZONTAL_GAP = 10;
	private static final int VERTICAL_GAP = 10;
	
	//warning
	private JLabel warningLabel;
	
	// Controls for setting the data directory and the use of the long term disk cache.
	private JButton restoreDefaultsButton;
	private JLabel dataDirLabel;
	private JButton browseButton;
	private JButton rebuildDatabaseButton;
	private JLabel databaseStatusLabel;
	private JProgressBar diskUsageBar;
	/**
	 * Size of the disk holding the shown data directory. formatSize scales watermark and usage
	 * fractions by it, so it is 0 until setDataDirectory first runs.
	 */
	private long totalDiskSpace;
	private JCheckBox longTermCachingCheckBox;

	/**
	 * Fractions of totalDiskSpace equal to the slider value divided by 100. They are written out
	 * only by onCleanup.
	 */
	private double highWatermark;
	private JLabel highWatermarkTitle;
	private JLabel highWatermarkValue;
	private JSlider highWatermarkSlider;
	
	private double lowWatermark;
	private JLabel lowWatermarkTitle;
	private JLabel lowWatermarkValue;
	private JSlider lowWatermarkSlider;

	/**
	 * The latest reset queued by resetCacheAsync, which cancels it before queueing another.
	 */
	private TaskController pendingTask;

	private JLabel dicomStatusTitle;
	private JLabel dicomStatusLabel;
	private JButton restartDicomButton;

	/**
	 * Non-null while a status query is in flight. refreshDicomStatus starts no new query until the
	 * worker's success or exception handler clears it.
	 */
	private WorkerController statusWorker;

	/**
	 * Taken from the isPacs constructor argument. When false, the checkbox and watermark sliders
	 * stay disabled and the first warning is shown.
	 */
	private boolean cachingAllowed;

  private boolean isAdminAllowed()
  {
    return isAdmin();
  }

  /**
   * True when a DataDirConfig configuration exists. It gates the DICOM status query, the rebuild,
   * which restore path runs, and which controls are offered.
   */
  private static boolean isAdmin()
  {
    return DataDirConfig.configExists();
  }

  /**
   * Returns if the user can change settings
   * @return true if the user can change settings, false otherwise
   */
  private boolean canChangeSettings(){
  	// Settings are locked only when a DataDirConfig exists and the settings directory is not
  	// writable. Without a DataDirConfig this is always true.
  	if(isAdmin() && !ViewerPreferences.canWriteSettingsDirectory())
  		return false;
  	
  	return true;
  }
  
	public LocalStoragePanel(ModalityToolConfig settings, boolean isPacs)
	{
		super("Local Storage", settings);

		this.cachingAllowed = isPacs;
	}

	public final void onInitialize()
	{
		try
		{
			// Load failures are only logged, so the panel still builds from whatever values
			// ViewerPreferences holds.
			ViewerPreferences.getInstance().loadSettingsFile();
		}
		catch (IOException e)
		{
			DebugLog.exception("Unable to load DataDirConfig file", e);
		}
		catch (PropertiesFile.MissingPropertiesException e)
		{
			DebugLog.exception("Missing properties in DataDirConfig file", e);
		}

		// Section order matters. The label, checkbox, sliders and value labels must all exist
		// before the setCachingEnabled and setDataDirectory calls below, which read and update
		// them.
		addSeparator("Disk Management");
		warningLabel = new JLabel();
		addBoxedRow(warningLabel);
		addFullWidth(Box.createVerticalStrut(2));
		buildDataDirSection();
		addFullWidth(Box.createVerticalStrut(5));
		buildDiskUsageSection();
		addFullWidth(Box.createVerticalStrut(5));
		buildCachingCheckBox();
		buildWatermarkControls();
		addFullWidth(Box.createVerticalStrut(25));
		buildRestoreSection();
		addFullWidth(Box.createVerticalStrut(5));
		buildDicomSection();
		buildDatabaseSection();
		addVerticalGlue();

		String dataDir = getDataDirectory();
		// Caching starts checked only if all three hold: the stored directory is not the temp
		// default, the account allows caching, and either a DataDirConfig exists or the user had
		// enabled caching.
		setCachingEnabled(!getDefaultDirectory().equals(dataDir) && cachingAllowed && (isAdminAllowed() || ViewerPreferences.getInstance().isLongTermCachingEnabled()));
		// Runs after setCachingEnabled so that a temp-directory value can still force caching off.
		// It also sets totalDiskSpace so the value labels are redrawn with real sizes.
		setDataDirectory(dataDir);
	}

	private void buildDicomSection()
	{
		dicomStatusTitle = new JLabel("DICOM Service status ( port " + WorkstationConfig.getInstance().getDicomScpPort() + " ) ");
		dicomStatusLabel = new JLabel("-");
		dicomStatusLabel.setIcon(ServiceRestarter.greenIcon);
		restartDicomButton = new JButton("Restart DICOM Service", IconLoader.getScaledIcon("restart.png", 20, 20));
		// Stays disabled until a status query reports the service running.
		restartDicomButton.setEnabled(false);

		addSeparator("DICOM Service");
		addFullWidth(Box.createVerticalStrut(5));
		addRow(dicomStatusTitle, dicomStatusLabel);
		addFullWidth(Box.createVerticalStrut(5));
		addFullWidth(restartDicomButton);

		// Runs the first status query at once; the AncestorRefreshListener added below repeats it
		// on a timer.
		refreshDicomStatus();

		ActionListener restartServiceAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Disabled for the restart. ServiceRestarter receives this button and the status
				// label, and a later successful status query re-enables the button.
				restartDicomButton.setEnabled(false);
				Window parent = SwingUtilities.getWindowAncestor(restartDicomButton);
				WorkerController controller = WorkerControllerUtilities.createUncancellableController(
					new ServiceRestarter(dicomStatusLabel,restartDicomButton),
					parent,
					IconLoader.getIcon("network-connect.png"),
					"Restarting DICOM service..."
				);
				controller.start();
			}
		};
		restartDicomButton.addActionListener(restartServiceAction);

		addAncestorListener(new AncestorRefreshListener());
	}

	private void refreshDicomStatus()
	{
		// Without a DataDirConfig no service is queried; the label just reports it as not
		// installed.
		if(!isAdmin())	// No DicomService Available
		{
			dicomStatusLabel.setText("The service is not installed.");
			dicomStatusLabel.setIcon(ServiceRestarter.blackIcon);
			return;
		}

		// Only one query runs at a time. The timer fires every five seconds, and a slow getStatus
		// would otherwise stack workers.
		if(statusWorker != null)
			return;

		Worker worker = new Worker()
		{
			public Object call() throws Exception
			{
				return DicomServiceClient.getStatus();
			}
			
			public void handleCancel(){}

			public void handleSuccess(Object result)
			{
				// A null description enables rebuild and clears the status text. Any other
				// description disables rebuild and is shown as the database status.
				SeriesRecord record = (SeriesRecord)result;
				dicomStatusLabel.setText("The service is running.");
				dicomStatusLabel.setIcon(ServiceRestarter.greenIcon);
				restartDicomButton.setEnabled(true);

				String database = record.description;
				if (database==null){
					rebuildDatabaseButton.setEnabled(true);
					databaseStatusLabel.setText("");
				} else {
					rebuildDatabaseButton.setEnabled(false);
					databaseStatusLabel.setText(database);					
				}
				
				// An error state replaces the running message with a port failure shown in red.
				// Restart stays enabled from the line above.
				if (record.series==ProcessState.error){					
					dicomStatusLabel.setText("Dicom Scp failed to start the server on port: "+ WorkstationConfig.getInstance().getDicomScpPort());
					dicomStatusLabel.setIcon(ServiceRestarter.redIcon);
				}
				// Rebuilt on each success so a changed SCP port in WorkstationConfig shows without
				// reopening the panel.
				dicomStatusTitle.setText("DICOM Service status ( port " + WorkstationConfig.getInstance().getDicomScpPort() + " ) ");
				// Cleared so the next timer tick may query again.
				statusWorker = null;
			}

			public void handleException(Exception err)
			{
				// A ProtocolException is shown as unknown state and any other failure as stopped.
				// Both cases disable restart and rebuild.
				if(err instanceof ProtocolException)
				{
					dicomStatusLabel.setText("The service status unknown.");
					dicomStatusLabel.setIcon(ServiceRestarter.blackIcon);
				}
				else
				{
					dicomStatusLabel.setText("The service is stopped.");
					dicomStatusLabel.setIcon(ServiceRestarter.redIcon);
				}
				restartDicomButton.setEnabled(false);
				rebuildDatabaseButton.setEnabled(false);
				databaseStatusLabel.setText("");
				statusWorker = null;
			}
		};

		statusWorker = new WorkerController(worker);
		statusWorker.start();
	}
		
	/**
	 * Update the viewer's data directory and disk cache settings to match what the user entered.
	 */
	public final void onCleanup()
	{
		// The label holds the edited directory. The temp default is stored as an empty string,
		// which getDataDirectory maps back to the default on the next load.
		final String newDataDir = dataDirLabel.getText();
		final String dataDirShown = getDefaultDirectory().equals(newDataDir)?"":newDataDir;
		final boolean enabled = longTermCachingCheckBox.isSelected();
		
		ViewerPreferences settings = ViewerPreferences.getInstance();
		settings.setDataDirectory(dataDirShown);
		settings.setLongTermCachingEnabled(enabled);
		settings.setDiskHighWatermarkFraction(highWatermark);
		settings.setDiskLowWatermarkFraction(lowWatermark);
		
		try
		{
			// The status command is sent only after a successful save and only when a
			// DataDirConfig exists. A failed save is logged and skips it.
			settings.saveSettingsFile();
			
			if (DataDirConfig.configExists()){
				resetCacheAsync();
			}
		}
		catch (IOException e)
		{
			DebugLog.exception("Unable to save DataDirConfig file", e);
		}

		// Update TempDirectoryManager settings immediately.
		TempDirectoryManager tempDirectoryManager = TempDirectoryManager.getInstance();
		// Read before the change so the comparison below can tell whether the base directory
		// moved.
		final File prevTempDir = tempDirectoryManager.getBaseDirectory();
		
		tempDirectoryManager.setBaseDataDir(dataDirShown);
		tempDirectoryManager.grantAccess = enabled;

		// ensureAccess runs on a pooled thread, off the event thread, and only when the base
		// directory actually changed.
		if (prevTempDir.equals(tempDirectoryManager.getBaseDirectory()) == false)
		{
			Runnable worker = new Runnable()
			{
				public void run()
				{
					tempDirectoryManager.ensureAccess();
				}
			};

			CallableUtilities.getDefaultThreadCache().execute(worker);
		}

		// Watermarks reach the viewer even when saving the file failed.
		CViewer.getInstance().setDiskWatermarks(lowWatermark, highWatermark);
	}
	
	private void resetCacheAsync()
	{
		// The cancelled flag is checked only before the command is sent, so cancelling once the
		// send has begun does not stop it.
		CancellableCallable backgroundResetCacheWorker = new CancellableCallable()
		{
			public volatile boolean cancelled;

			public Object call() throws Exception
			{
				if (cancelled)
				{
					throw new CancellationException();
				}

				DicomServiceClient.sendStatusCommand();

				return null;
			}

			public void cancel()
			{
				cancelled = true;
			}

		};

		// Cancels the previous reset before queueing this one, so pendingTask always refers to the
		// newest.
		if (pendingTask != null)
		{
			pendingTask.cancel();
		}

		pendingTask = CallableUtilities.execute(backgroundResetCacheWorker, new CallAdapter(), Invoker.EVENT_THREAD_INVOKER);
	}

	private void restoreDefaults(){
		// With a DataDirConfig, the default is an ExampleImaging folder on the system drive, which
		// is prepared on disk. Otherwise the default is the system temp directory, with caching
		// turned off.
		if (isAdmin()){
			if (canChangeSettings() == false){
				MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.getRoot(this),
                        "Your Windows user account does not have the permissions to change settings.",
                        "Restore Defaults Error", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// f is built before the blank check so the error message can show the path.
			String windowsDrive = SystemUtilities.getSystemDrive();
			File f = new File(windowsDrive+File.separator+"ExampleImaging");
			if (StringCheck.isStringBlank(windowsDrive)){
				MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.getRoot(this),
                        "Unable to create default Data Directory at \n"+f.getAbsolutePath(),
                        "Restore Defaults Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// An existing writable folder is used as is. Otherwise the folder is created, an error
			// is shown if creation fails, and a created folder is granted full access before being
			// shown.
			if(f.exists() && FileOperations.canWriteDirectoryOSSpecific(f)){
				setDataDirectory(f.getAbsolutePath());
			}
			else {
				if (!FileOperations.createDirectory(f)){
					MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.getRoot(this),
	                        "Unable to create default Data Directory at \n"+f.getAbsolutePath(),
	                        "Restore Defaults Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				SystemUtilities.grantFullAccess(f);
				
				setDataDirectory(f.getAbsolutePath());
			}
		} 
		else {
			final String defaultPath = getDefaultDirectory();
			setDataDirectory(defaultPath);
			// The temp default cannot hold long-term caching, so the checkbox is cleared.
			setCachingEnabled(false);
			updateControlStates();
		}
	}
	
	private void setCachingEnabled(final boolean enabled)
	{
		// A changed selection makes the item listener call back into this method. The second call
		// sets the same state, fires no event, and both calls end in updateControlStates.
		longTermCachingCheckBox.setSelected(enabled);
		updateControlStates();
	}

	private void setDataDirectory(String dataDirectory)
	{
		dataDirLabel.setText(dataDirectory);
		
		// A temp directory forces caching off before the controls are recomputed.
		if(isTempDirectory(dataDirectory))
			setCachingEnabled(false);
		
		// Must be set before the usage bar and value labels, since formatSize multiplies by it.
		// For example, a 500,000,000,000-byte disk with a 0.9 high watermark formats
		// 450,000,000,000 bytes.
		totalDiskSpace = SystemUtilities.getTotalDiskSpace(dataDirectory);
		updateDiskUsage(dataDirectory);
		highWatermarkValue.setText(formatSize(highWatermark));
		lowWatermarkValue.setText(formatSize(lowWatermark));
		updateControlStates();
	}

	/**
	 *  Updates the state of the various controls based on the data directory
	 *  and the user's permissions.
	 */
	private void updateControlStates(){

		String dataDir = dataDirLabel.getText();

		boolean tempDir = isTempDirectory(dataDir);
		updateWarning(tempDir);
		
		boolean cachingEnabled = this.longTermCachingCheckBox.isSelected();
		
		boolean userCanChangeSettings = canChangeSettings();
		// The checkbox can be toggled only when caching is allowed, settings are writable, no
		// DataDirConfig exists and the directory is not under the temp default.
		boolean userCanEnableCaching = cachingAllowed && canChangeSettings() && !isAdminAllowed() && !tempDir;
		// Watermarks are editable only while the box is checked, whether or not the box itself can
		// be toggled.
		boolean userCanChangeWatermarks = cachingAllowed && canChangeSettings() && cachingEnabled;
				
		browseButton.setEnabled(userCanChangeSettings);
		longTermCachingCheckBox.setEnabled(userCanEnableCaching);
		highWatermarkSlider.setEnabled(userCanChangeWatermarks);
		lowWatermarkSlider.setEnabled(userCanChangeWatermarks);
		// Slider tick labels, value labels and titles follow the sliders' enabled state.
		setWatermarksEnabled(userCanChangeWatermarks);
	}
	
	private void updateWarning(boolean tempDir){
		String warningText = null;
		
		// At most one message shows, checked in priority order: caching not allowed, then a
		// writable temp-directory choice, then missing permissions. If none holds, the label is
		// emptied.
		if (!cachingAllowed)
		{
			warningText = "Your ExampleArchive account is not configured to allow long-term disk caching.<br>&nbsp;Please contact your PACS administrator for more information.";
		}
		else if (canChangeSettings() && tempDir)
		{
			warningText = "To enable long-term disk caching, please select a folder other than the following<br>&nbsp;(or its subfolders):&nbsp;" + getDefaultDirectory();
		}
		else if (!canChangeSettings())
		{
			warningText = "Your Windows user account does not have the permissions to change long-term<br>&nbsp;disk cache settings.<br><br>&nbsp;If you would like to change these settings, please contact your PACS administrator.";
		}
		
		// With no text, icon or border, the boxed row shows nothing.
		if (warningText == null){
			warningLabel.setText("");
			warningLabel.setIcon(null);
			warningLabel.setBorder(new EmptyBorder(0,0,0,0));
		}
		else {
			// Wrapping in html lets the line breaks and non-breaking spaces embedded in the
			// messages render as formatting.
			warningLabel.setText("<html>" + warningText + "</html>");
			warningLabel.setIcon(IconLoader.getIcon("warning.png"));
			Border b1 = GuiUtilities.getTitledBorder("Warning", Color.ORANGE, Color.GRAY, 5);
			Border b2 = new EmptyBorder(5, 5, 5, 5);
			warningLabel.setBorder(new CompoundBorder(b1, b2));
			warningLabel.setIconTextGap(30);
			warningLabel.setVerticalTextPosition(SwingConstants.TOP);
		}
	}
	private void buildRestoreSection()
	{
		restoreDefaultsButton = new JButton("     Restore Defaults     ");
	
		ActionListener restoreDefaultsActionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Only events from the restore button itself trigger restoreDefaults.
				if (evt.getSource() != restoreDefaultsButton)
					return;

				restoreDefaults();
			}
		};
		restoreDefaultsButton.addActionListener(restoreDefaultsActionListener);

		JPanel panel = new JPanel(new BorderLayout(HORIZONTAL_GAP, VERTICAL_GAP));
		panel.add(restoreDefaultsButton, BorderLayout.WEST);
		addLabeledRow("", panel, 1);
	}
	
	private void buildCachingCheckBox(){
		ItemListener alwaysCacheToDiskListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				// Every check or uncheck goes through setCachingEnabled so the watermark controls
				// follow the box.
				setCachingEnabled(evt.getStateChange() == ItemEvent.SELECTED);
			}
		};
		longTermCachingCheckBox = new JCheckBox("Use long-term disk caching");
		longTermCachingCheckBox.addItemListener(alwaysCacheToDiskListener);
		addFullWidth(longTermCachingCheckBox);
	}
	
	private void buildDataDirSection()
	{
		dataDirLabel = new JLabel();
		// The path is shown in a non-focusable label and changes only through setDataDirectory.
		dataDirLabel.setFocusable(false);
		
		browseButton = new JButton("Browse");
		browseButton.addActionListener(createBrowseListener());

		JPanel panel = new JPanel(new BorderLayout(HORIZONTAL_GAP, VERTICAL_GAP));
		panel.add(dataDirLabel, BorderLayout.CENTER);
		panel.add(browseButton, BorderLayout.EAST);

		addLabeledRow("Data Directory ( for all users )", panel, 1);
	}

	private ActionListener createBrowseListener()
	{
		final FileFilter dirFilter = new FileFilter()
		{
			public boolean accept(File f)
			{
				// With a DataDirConfig, the temp default and its subfolders are hidden. In every
				// case, only folders passing the OS-specific writability check are accepted.
				if (isAdminAllowed() && isTempDirectory(f.getAbsolutePath()))
					return false;
				
				return FileOperations.canWriteDirectoryOSSpecific(f);
			}

			public String getDescription()
			{
				if(isAdminAllowed())
					return "Writable non-temporary folders";
				else
					return "Writable folders";
			}
		};

		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The chooser opens at the current directory; a null result leaves everything
				// unchanged.
				File directory = EnhancedJFileChooser.chooseDirectory(SwingUtilities.getWindowAncestor(LocalStoragePanel.this), dataDirLabel.getText(), dirFilter);
				if(directory != null)
				{
					String dataDirectory = directory.getAbsolutePath();
					// Without a DataDirConfig, a temp folder can still be chosen; setDataDirectory
					// then clears caching and updateWarning explains why.
					setDataDirectory(dataDirectory);
				}
			}
		};

		return listener;
	}

	private static String getDataDirectory()
	{
		// A blank or non-writable stored directory falls back to the system temp default.
		String dataDir = ViewerPreferences.getInstance().getDataDirectory();
		boolean isValid = !StringCheck.isStringBlank(dataDir) && TempDirectoryManager.isWritableDirectory(new File(dataDir));
		return isValid ? dataDir : getDefaultDirectory();
	}

	private void setWatermarksEnabled(boolean enabled)
	{
		setLabelsEnabled(highWatermarkSlider, enabled);
		setLabelsEnabled(lowWatermarkSlider, enabled);
		highWatermarkValue.setEnabled(enabled);
		lowWatermarkValue.setEnabled(enabled);
		highWatermarkTitle.setEnabled(enabled); 
		lowWatermarkTitle.setEnabled(enabled);
	}

	private static void setLabelsEnabled(JSlider slider, boolean enabled)
	{
		// Every value is cast to JLabel, which holds for tables made by createWatermarkSlider. A
		// missing or empty table is skipped.
		Dictionary labels = slider.getLabelTable();
		if (labels!=null&&labels.size()>0){
			Enumeration elements = labels.elements();
			for (; elements.hasMoreElements();){
				((JLabel)elements.nextElement()).setEnabled(enabled);
			 }
		 }
	}
	
	private void buildWatermarkControls()
	{
		ViewerPreferences settings = ViewerPreferences.getInstance();

		// Read once here; from then on the slider listeners keep both fields current.
		highWatermark = settings.getDiskHighWatermarkFraction();
		lowWatermark = settings.getDiskLowWatermarkFraction();

		// totalDiskSpace is still 0 here, so these labels are provisional until setDataDirectory
		// redraws them.
		highWatermarkValue = createSizeLabel(highWatermark);
		lowWatermarkValue = createSizeLabel(lowWatermark);

		highWatermarkSlider = createWatermarkSlider(highWatermark);
		lowWatermarkSlider = createWatermarkSlider(lowWatermark);

		highWatermarkTitle = new JLabel("High Watermark    ");
		lowWatermarkTitle = new JLabel("Low Watermark");

		// Each panel is handed the other slider so its listener can keep high at or above low.
		addRow(highWatermarkTitle, createWatermarkPanel(highWatermarkSlider, lowWatermarkSlider, highWatermarkValue, true));
		addRow(lowWatermarkTitle, createWatermarkPanel(lowWatermarkSlider, highWatermarkSlider, lowWatermarkValue, false));
	}

	private JPanel createWatermarkPanel(final JSlider slider, final JSlider otherSlider, final JLabel valueLabel, final boolean isHigh)
	{
		JPanel panel = new JPanel(new BorderLayout(HORIZONTAL_GAP, VERTICAL_GAP));
		panel.add(slider, BorderLayout.CENTER);
		panel.add(valueLabel, BorderLayout.WEST);

		ChangeListener listener = new ChangeListener()
		{
			public void stateChanged(final ChangeEvent evt)
			{
				int arg = slider.getValue();
				// This parses as isHigh == (arg < other). The high slider dropping below low pulls
				// low down to it; the low slider reaching or passing high pushes high up. For
				// example, with high at 80 and low dragged to 85, high is set to 85, and its own
				// listener then finds 85 < 85 false and stops.
				if (isHigh==arg<otherSlider.getValue())
				{
					otherSlider.setValue(arg);
				}
				// The slider percent becomes a fraction, so 85 gives 0.85, stored in the field for
				// this slider.
				double value = arg/100.0;
				if (isHigh)
				{
					highWatermark = value;
				}
				else
				{
					lowWatermark = value;
				}
				valueLabel.setText(formatSize(value));
			}
		};

		slider.addChangeListener(listener);

		return panel;
	}

	private JLabel createSizeLabel(double watermark)
	{
		JLabel label = new JLabel(formatSize(watermark));
		// A fixed 60 by 25 size keeps the slider from shifting as the formatted value changes
		// length.
		Dimension size = new Dimension(60, 25);
		label.setPreferredSize(size);
		label.setMaximumSize(size);
		return label;
	}

	private static JSlider createWatermarkSlider(double watermark)
	{
		// Labels at 0, 25, 50, 75 and 100 percent, all JLabels as setLabelsEnabled expects.
		Hashtable sliderLabels = new Hashtable();

		for (int count = 0; count < 5; count++)
			sliderLabels.put(new Integer(count*25), new JLabel(""+count*25+"%"));

		// The fraction is scaled and truncated, so 0.857 starts the slider at 85.
		JSlider slider = new JSlider(0, 100, (int)(100*watermark));
		slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		slider.setPaintTicks(true);
		slider.setPaintTrack(true);
		slider.setPaintLabels(true);
		// Major ticks fall only at 0 and 100, with minor ticks every 25 under the labels.
		slider.setMajorTickSpacing(100);
		slider.setMinorTickSpacing(25);
		slider.setLabelTable(sliderLabels);
		return slider;
	}

	private String formatSize(double fraction)
	{
		// Scales a fraction to a byte count: 0.5 of a 1,000,000-byte disk formats 500,000 bytes,
		// and fraction 1 gives the whole disk.
		return UiString.getByteLength(fraction*totalDiskSpace);
	}

	private void buildDiskUsageSection()
	{
		diskUsageBar = new JProgressBar(0, 100);
		diskUsageBar.setStringPainted(true);
		addLabeled("Disk Usage", diskUsageBar);
	}

	private void updateDiskUsage(String dataDirectory)
	{
		// Guards against a call before buildDiskUsageSection has created the bar.
		if (diskUsageBar == null)
			return;

		double diskUsageFraction = SystemUtilities.getDiskUsageFraction(dataDirectory);
		// The text rounds while the bar truncates, so 0.676 shows 68% in the text but sets the bar
		// to 67.
		long diskUsagePercent = Math.round(100*diskUsageFraction);
		diskUsageBar.setValue((int)(100*diskUsageFraction));
		diskUsageBar.setString(formatSize(diskUsageFraction)+" / "+formatSize(1)+" ( "+diskUsagePercent+"% )");
	}

	private static boolean isTempDirectory(String dir)
	{
		// A plain string prefix test, so the default directory and every path beneath it count as
		// temporary.
		return dir.startsWith(getDefaultDirectory());
	}

	private static String getDefaultDirectory()
	{
		// Uses the canonical form of the system temp directory, falling back to the absolute path
		// when canonicalization throws.
		File dir = FileOperations.getSystemTempDir();
		try
		{
	        return dir.getCanonicalPath();
        }
        catch (IOException e_)
        {
        	return dir.getAbsolutePath();
        }
	}

	private void buildDatabaseSection(){
		rebuildDatabaseButton = new JButton("Rebuild Local Database", IconLoader.getScaledIcon("restart.png", 20, 20));
		databaseStatusLabel = new JLabel();
		// Starts disabled; only a successful status query with no database description enables it.
		rebuildDatabaseButton.setEnabled(false);
		rebuildDatabaseButton.addActionListener(createRebuildListener());
		
		addSeparator("Local Database");
		JPanel panel = new JPanel(new BorderLayout(HORIZONTAL_GAP, VERTICAL_GAP));
		panel.add(rebuildDatabaseButton, BorderLayout.WEST);
		panel.add(databaseStatusLabel, BorderLayout.CENTER);
		addFullWidth(panel);
	}

	private ActionListener createRebuildListener(){
		ActionListener rebuildListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Disabled at once. Only a later status query that finds no description enables it
				// again.
				rebuildDatabaseButton.setEnabled(false);
				rebuildDatabase();
			}
		};
		return rebuildListener;
	}
	
	private void rebuildDatabase(){
		if(!isAdmin())	// No DicomService Available
			return;

		Worker worker = createRebuildWorker();
		WorkerController controller = new WorkerController(worker);
		controller.start();
	}
	
	private Worker createRebuildWorker(){
		Worker startWorker = new Worker()
		{
			public Object call() throws Exception
			{
				// Only asks the DICOM service to close. The handlers ignore success and failure,
				// and the next timer-driven status query shows the outcome.
				DicomServiceClient.closeService();
				return null;
			}

			public void handleCancel(){}
			public void handleSuccess(Object result){}
			public void handleException(Exception err){}
		};
		return startWorker;
	}
	
	/**
	 * Drives refreshDicomStatus from a Swing timer, from when the panel is added to a shown
	 * hierarchy until it is removed. Timer callbacks run on the event dispatch thread.
	 */
	private final class AncestorRefreshListener implements AncestorListener, ActionListener
	{
		private Timer refreshTimer;

		public void ancestorAdded(AncestorEvent evt)
		{
			startTimer();
		}

		private void stopTimer()
		{
			if(refreshTimer != null)
				refreshTimer.stop();
		}

		private void startTimer()
		{
			// Stopping first keeps repeated ancestorAdded events from leaving more than one timer
			// running.
			stopTimer();
			// Five-second interval; a Swing Timer repeats by default.
			refreshTimer = new Timer(5000, this);
			refreshTimer.start();
		}

		public void ancestorMoved(AncestorEvent evt)
		{
		}

		public void ancestorRemoved(AncestorEvent evt)
		{
			stopTimer();
		}

		public void actionPerformed(ActionEvent evt)
		{
			refreshDicomStatus();
		}
	}
}
