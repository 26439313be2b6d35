package DrariNix.Gui;

import DataModels.UserModels.PrivilegeSet;

import GuiUtilities.Icon.IconCache;
import GuiUtilities.Util.AlwaysOnTop;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Export.ReportExportDialog;
import DrariNix.Export.ReportImageProvider;
import DrariNix.Preferences.ReportViewerPreferenceProvider;
import DrariNix.Util.ReportViewerUtil;

import GartaTro.OrderHeader;
import GartaTro.Patient;

import LandeNor.Debug;

import StringUtilities.StringCheck;

import UserXml.XmlUser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class ReportViewer extends JSplitPane
{

	public final static String EXPORT_ACTION = "EXPORT";
	public final static String CLOSE_ACTION = "CLOSE";
	public final static String ALWAYS_ON_TOP_ACTION = "ALWAYS_ON_TOP";
	public final static String CHANGE_VIEW_ACTION = "CHANGE_VIEW";
	public final static String ADD_IMPRESSION_ACTION  = "ADD_IMPRESSION";

	private static final String EXPORT_LABEL                   = "Export to PDF";
	private static final String CLOSE_LABEL                    = "Close";
	private static final String ALWAYS_ON_TOP_LABEL            = "Always On Top";
	private static final String CHANGE_VIEW_LABEL              = "Change View";
	private static final String ADD_IMPRESSION_LABEL              = "Add Impression";

	private final Frame                       mOwner;
	private final XmlUser                     mXmlUser;
	private final URL                         mBaseUrl;
	private final ReportViewerPreferenceProvider mPreferenceProvider;
	private final ActionHandler               mActionHandler;
	private final ExportConfiguration         mExportConfiguration;
	private final File                        mTempExportDirectory;
	private final Debug                       mDebug;

	private       ReportViewerModel           mModel;
	private       ExamId                      mExamId;
	private       boolean                     mExportEnabled = false;
	private       ReportImageProvider         mReportImageProvider;
	private final OrderStatusProvider         mOrderStatusProvider;

	private       JPanel                      mNorthPane;
	private       PatientDemographicsPane     mPatientDemographicsPane;
	private       ListOfOrdersPane            mListOfOrdersPane;
	private       ReportsPane                 mReportsPane;

	private JButton mAddImpressionButton;
	private JButton mExportButton;
	private JButton mCloseButton;

	private JMenu          mFileMenu;
	private JMenu          mViewMenu;
	private JMenu          mToolsMenu;
	private JMenuItem      mExportMenuItem;
	private JMenuItem      mCloseMenuItem;
	private JCheckBoxMenuItem mAlwaysOnTopCheckboxMenuItem;
	private JMenuItem      mChangeViewMenuItem;
	private JMenuItem      mAddImpressionMenuItem;

	private IconCache          mIconCache = new IconCache();
	private ImpressionsTool mImpressionsTool;


	/**
	 * Same as the full constructor but with no status descriptions, so order status is shown as it
	 * comes.
	 */
	public ReportViewer(
		Frame                      owner,
		GartaTro.ReportViewer reportViewer,
		XmlUser                    xmlUser,
		URL                        baseUrl,
		String                     accession,
		String                     requestedProcedureId,
		ReportViewerPreferenceProvider preferenceProvider,
		ActionHandler              actionHandler,
		ReportImageProvider        imageProvider,
		ExportConfiguration        exportConfiguration,
		File                       tempExportDirectory,
		Predicate                  contentValidationPredicate,
		Debug                      debug
	)
	{
		this(
			owner,
			reportViewer,
			xmlUser,
			baseUrl,
			accession,
			requestedProcedureId,
			preferenceProvider,
			actionHandler,
			imageProvider,
			exportConfiguration,
			tempExportDirectory,
			contentValidationPredicate,
			Collections.EMPTY_MAP,
			debug
		);
	}


	public ReportViewer(
		Frame                      owner,
		GartaTro.ReportViewer reportViewer,
		XmlUser                    xmlUser,
		URL                        baseUrl,
		String                     accession,
		String                     requestedProcedureId,
		ReportViewerPreferenceProvider preferenceProvider,
		ActionHandler              actionHandler,
		ReportImageProvider        imageProvider,
		ExportConfiguration        exportConfiguration,
		File                       tempExportDirectory,
		Predicate                  contentValidationPredicate,
		Map                        statusProviderData,
		Debug                      debug
	)
	{

		super(JSplitPane.VERTICAL_SPLIT);

		mOwner              = owner;
		mXmlUser            = xmlUser;
		mBaseUrl            = baseUrl;
		mPreferenceProvider = preferenceProvider;
		mActionHandler      = actionHandler;
		mReportImageProvider      = imageProvider;
		mExportConfiguration = exportConfiguration;
		mTempExportDirectory = tempExportDirectory;
		// A null map is accepted, and OrderStatusProviderImpl then falls back to the raw status
		// text.
		mOrderStatusProvider = new OrderStatusProviderImpl(statusProviderData);
		mDebug = debug;

		mDebug.printTrace(
			new StringBuffer()
				.append("ReportViewer invoked with accessionNumber [").append(accession).append("], ")
				.append("requestedProcedureId [").append(requestedProcedureId).append("].")
				.toString()
		);

		mModel = new ReportViewerModel(reportViewer, contentValidationPredicate);
		mDebug.printTrace(
			new StringBuffer()
				.append("ReportViewer obtained report data from server. IHE mode? ")
				.append(mModel.isIheMode())
				.toString()
		);

		mExamId = new ExamId(accession, requestedProcedureId);


		// Order matters here. buildMenuBar and initControlButtons each call enableImpression,
		// which skips the control that does not exist yet. Running both means the menu item and
		// the button each get their enabled state. The north pane uses mModel and mExamId, so
		// those must be set before it is built.
		buildMenuBar();
		initControlButtons();
		buildNorthPane();
		buildReportsPane();

		// add a window listener that will set the location of the drag
		// divider after the window has been opened
		mOwner.addWindowListener(new WindowHandler());

		// add propertyListener for changes in the divider position
		this.addPropertyChangeListener(new PropertyChangeHandler());

	}

	/**
	 * The preference is saved before the windows are changed, so it persists even where
	 * always-on-top is not supported.
	 */
	void setAlwaysOnTop(boolean pinned)
	{

		// store the setting in the user preferences
		mPreferenceProvider.setAlwaysOnTop(pinned);

		// the following will set the always on top if the owner is a
		// standalone (e.g. non-embedded) window
		AlwaysOnTop.setAlwaysOnTop(mOwner, pinned);

		// the following will set always top flag of the impressions tool
		// if it is currently running
		AlwaysOnTop.setAlwaysOnTop(mImpressionsTool, pinned);
	}

	public void resetAlwaysOnTop()
	{
		// Re-applies the saved preference to the owner window and any open impressions tool.
		setAlwaysOnTop(mPreferenceProvider.isAlwaysOnTop());
	}

	private void buildMenuBar()
	{

		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(BorderFactory.createRaisedBevelBorder());

		mFileMenu = new JMenu("File", true);
		mFileMenu.setRolloverEnabled(true);
		mFileMenu.setMnemonic(KeyEvent.VK_F);

		mViewMenu = new JMenu("View", true);
		mViewMenu.setRolloverEnabled(true);
		mViewMenu.setMnemonic(KeyEvent.VK_V);

		mToolsMenu = new JMenu("Tools", true);
		mToolsMenu.setRolloverEnabled(true);
		mToolsMenu.setMnemonic(KeyEvent.VK_T);

		mAlwaysOnTopCheckboxMenuItem = new JCheckBoxMenuItem(ALWAYS_ON_TOP_LABEL);
		mAlwaysOnTopCheckboxMenuItem.setActionCommand(ALWAYS_ON_TOP_ACTION);
		mAlwaysOnTopCheckboxMenuItem.addActionListener(mActionHandler);
		mAlwaysOnTopCheckboxMenuItem.setSelected(mPreferenceProvider.isAlwaysOnTop());

		mCloseMenuItem = new JMenuItem(CLOSE_LABEL);
		mCloseMenuItem.setActionCommand(CLOSE_ACTION);
		mCloseMenuItem.addActionListener(mActionHandler);

		mExportMenuItem= new JMenuItem(EXPORT_LABEL);
		mExportMenuItem.setActionCommand(EXPORT_ACTION);
		// Export starts disabled. Only setExportButtonsEnabled turns it on, and that keeps the
		// menu item, the button and mExportEnabled in step.
		mExportMenuItem.setEnabled(false);
		mExportMenuItem.addActionListener(mActionHandler);

		mChangeViewMenuItem = new JMenuItem(CHANGE_VIEW_LABEL);
		mChangeViewMenuItem.setActionCommand(CHANGE_VIEW_ACTION);
		mChangeViewMenuItem.addActionListener(mActionHandler);

		mAddImpressionMenuItem = new JMenuItem(ADD_IMPRESSION_LABEL);
		mAddImpressionMenuItem.setActionCommand(ADD_IMPRESSION_ACTION);
		mAddImpressionMenuItem.addActionListener(mActionHandler);
		enableImpression(true);

		mFileMenu.add(mExportMenuItem);
		mFileMenu.addSeparator();
		mFileMenu.add(mCloseMenuItem);

		// The Always On Top item is added only where the platform supports it. The preference is
		// still read into the checkbox either way.
		if (AlwaysOnTop.isAvailable())
		{
			mViewMenu.add(mAlwaysOnTopCheckboxMenuItem);
		}
		mViewMenu.add(mChangeViewMenuItem);

		mToolsMenu.add(mAddImpressionMenuItem);

		menuBar.add(mFileMenu);
		menuBar.add(mViewMenu);
		menuBar.add(mToolsMenu);
		determineRootPane().setJMenuBar(menuBar);

	}


	private JRootPane determineRootPane()
	{
		// This assumes the owner is a JFrame. Any other Frame throws ClassCastException, both
		// while the constructor builds the menu bar and in createButtonsPanel.
		return ((JFrame) mOwner).getRootPane();
	}


	private void buildNorthPane()
	{
		mNorthPane = new JPanel(new BorderLayout());
		mNorthPane.setBorder(new EmptyBorder(12,12,12,12));
		buildPatientDemographicsPane(mNorthPane);
		buildListOfOrdersPane(mNorthPane);
		setTopComponent(mNorthPane);
	}


	private void buildPatientDemographicsPane(JPanel northPane)
	{
		mPatientDemographicsPane = new PatientDemographicsPane(
			mModel.getReportData().getReportViewerHeader().getPatient()
		);
		northPane.add(
			BorderLayout.NORTH,
			mPatientDemographicsPane
		);
	}


	private void buildListOfOrdersPane(JPanel northPane)
	{
		mListOfOrdersPane = new ListOfOrdersPane(
			this,
			mModel.getReportData().getReportViewerHeader().getOrderHeaderList(),
			getExamIdForUpdate(),
			mModel.isIheMode(),
			mOrderStatusProvider
		);
		northPane.add(
			BorderLayout.CENTER,
			mListOfOrdersPane
		);
	}


	private void buildReportsPane()
	{
		mReportsPane = new ReportsPane(this);
		mReportsPane.setBorder(new EmptyBorder(12,12,12,12));
		setBottomComponent(mReportsPane);
	}


	public PatientDemographicsPane getPatienDemographicsPane()
	{
		return mPatientDemographicsPane;
	}


	public ListOfOrdersPane getListOfOrdersPane()
	{
		return mListOfOrdersPane;
	}


	public ReportsPane getReportsPane()
	{
		return mReportsPane;
	}


	public void updateExamId(String accession, String requestedProcedureId)
	{
		mDebug.printTrace(
			new StringBuffer()
				.append("ReportViewer updated with accessionNumber [").append(accession).append("], ")
				.append("requestedProcedureId [").append(requestedProcedureId).append("].")
				.toString()
		);

		mExamId = new ExamId(accession, requestedProcedureId);

		getListOfOrdersPane().updateSelection(getExamIdForUpdate());
		getReportsPane().update(getExamIdForUpdate());

	}

	/**
	 * Returns an identifier for the currently selected exam that is consumable
	 * by update methods on both {@link ListOfOrdersPane} and {@link ReportsPane}.
	 * @return an identifier for the currently selected exam
	 */
	String getExamIdForUpdate()
	{
		// Without IHE mode the panes are keyed by the accession number alone. In IHE mode they are
		// keyed by the PACS key, "accession^requestedProcedureId".
		if (!mModel.isIheMode())
		{
			return mExamId.getAccessionNumber();
		}
		if (mExamId.hasRequestedProcedureId())
		{
			return mExamId.getPacsKey();
		}
		// If only an accession is known, a matching order header supplies the requested procedure
		// id. This replaces mExamId as a side effect, so getExamId() afterwards returns the fuller
		// id.
		if (updateExamIdWithBestMatch(mExamId.getAccessionNumber()))
		{
			return mExamId.getPacsKey();
		}
		// Null means IHE mode with no order header matching the accession. The order list and
		// reports pane both receive this null.
		return null;

	}	/**
	 * <code>mExamId</code> may only carry the accession number. However, if running
	 * in IHE mode it needs to have the requested procedure id included, if at all
	 * possible. This method is called internally to best determine if there is
	 * a better match for the given <code>accessionNumber</code>.
	 * @param accessionNumber the accession number to find the best matching
	 * {@link OrderHeader} for.
	 * @return true if a best matching {@link OrderHeader} was found, false otherwise.
	 */
	private boolean updateExamIdWithBestMatch(String accessionNumber)
	{
		OrderHeader orderHeader = mModel.findBestMatchingOrderHeader(
			accessionNumber
		);
		if (orderHeader==null)
		{
			return false;
		}
		// The matched header's accession replaces the one that was searched for, together with its
		// requested procedure id.
		mExamId = new ExamId(orderHeader);
		return true;
	}
	/**
	 * Changes the {@link ReportImageProvider} for this {@link ReportViewer}.
	 * @param imageProvider a {@link ReportImageProvider} to update this {@link ReportViewer} with
	 */
	public void updateReportImageProvider(ReportImageProvider imageProvider)
	{
		mReportImageProvider = imageProvider;
	}


	public String getAccession()
	{
		return mExamId.getAccessionNumber();
	}


	public ExamId getExamId()
	{
		return mExamId;
	}


	public boolean isIheMode()
	{
		return mModel.isIheMode();
	}


	public Map getOrderMap()
	{
		return mModel.getOrderMap();
	}


	public Map getOrderHeaderMap()
	{
		return mModel.getOrderHeaderMap();
	}


	public Window getOwner()
	{
		return mOwner;
	}


	public Patient getPatient()
	{
		return mModel.getReportData().getReportViewerHeader().getPatient();
	}


	public XmlUser getUser()
	{
		return mXmlUser;
	}


	/**
	 * Returns a base URL (protocol, host and port of the configured base URL)
	 * to use when constructing URLs to the Eit servlets.
	 * @return the servlet base URL, or null if it could not be constructed
	 */
	String getEitServletBaseURL()
	{
		try
		{
			return new URL(mBaseUrl.getProtocol(), mBaseUrl.getHost(), mBaseUrl.getPort(), "").toString();
		}
		catch (MalformedURLException mue)
		{
			mDebug.printException("Unable to create URL for Eit Servlet", mue);
			return null;
		}
	}


	/**
	 * Enables and disables the Export button on the panel and the Export menu item from File menu
	 * @param enabled true to make the Export button and Export menu item enabled, false to disable
	 */
	public void setExportButtonsEnabled(boolean enabled)
	{
		mExportEnabled = enabled;
		mExportButton.setEnabled(enabled);
		mExportMenuItem.setEnabled(enabled);
	}


	/**
	 * @return true if export pdf menu item is enabled in File menu, false if it is disabled
	 */
	public boolean isExportEnabled()
	{
		return mExportEnabled;
	}


	/**
	 * Shows a {@link ReportExportDialog} for exporting the report.
	 */
	public void showExportDialog()
	{
		new ReportExportDialog( mOwner,this,
								mReportImageProvider,
								mExportConfiguration,
								mTempExportDirectory).show();
	}


	/**
	 * @return the debug log
	 */
	Debug getDebug()
	{
		return mDebug;
	}
	
	
	ReportViewerPreferenceProvider getUserPreferences()
	{
		return mPreferenceProvider;
	}


	public static class ExamId
	{

		private String mAccessionNumber;
		private String mRequestedProcedureId   = null;


		private ExamId(String accession, String requestedProcedureId)
		{
			mAccessionNumber      = accession;
			mRequestedProcedureId = requestedProcedureId;
		}


		private ExamId(OrderHeader orderHeader)
		{
			this(
				orderHeader.getAccession(),
				orderHeader.getRequestedProcedureId()
			);
		}


		public String getAccessionNumber()
		{
			return mAccessionNumber;
		}


		boolean hasRequestedProcedureId()
		{
			return !StringCheck.isStringEmpty(mRequestedProcedureId);
		}


		public String getPacsKey()
		{
			// With no requested procedure id this yields "accession^null", because StringBuffer
			// appends null as the text "null". Callers in this class only build the key after
			// hasRequestedProcedureId() is true or a best match was found.
			return new StringBuffer().append(mAccessionNumber).append("^").append(mRequestedProcedureId).toString();
		}

		public boolean equals(Object rhs)
		{
			if (!(rhs instanceof ExamId))
			{
				return false;
			}

			ExamId examId = (ExamId) rhs;
 			return (
 				StringUtils.equals(mAccessionNumber, examId.mAccessionNumber) &&
 				StringUtils.equals(mRequestedProcedureId, examId.mRequestedProcedureId)
 			);
		}

		public int hashCode()
		{
			// Null fields count as 0, which agrees with equals(), where StringUtils.equals treats
			// two nulls as equal.
			return (
				((mAccessionNumber == null) ? 0 : mAccessionNumber.hashCode()) +
				(17 * ((mRequestedProcedureId == null) ? 0 : mRequestedProcedureId.hashCode()))
			);
		}


	}


	public boolean isAlwaysOnTopChecked()
	{
		return mAlwaysOnTopCheckboxMenuItem.isSelected();
	}


	/**
	 * Switches the view of the information area in the reports pane.
	 */
	public void changeView()
	{
		mReportsPane.changeInformationAreaView();
	}


	/**
	 * Determines whether or not the user has Add impression privilege or not
	 * true if yes, false if not so.
	 * 
 	 */
	private boolean userHasAddImpressionPrivilege()
	{
		XmlUser user = getUser();
		if (user==null)
		{
			return false;
		}
		// The privilege set is read on every call, so a change to the user's privileges shows up
		// the next time enableImpression runs.
		return user.getPrivileges().getPrivilegeList().contains(PrivilegeSet.MODIFY_EIT_IMPRESSIONS);
	}


	public IconCache getIconCache()
	{
		return mIconCache;
	}


	ImpressionsTool createImpressionsTool()
	{
		// Only one impressions tool exists per viewer. Asking again re-shows it and restores it
		// from minimised rather than opening a second one.
		if (mImpressionsTool!=null)
		{
			mImpressionsTool.setVisible(true);
			mImpressionsTool.setState(Frame.NORMAL);
		}
		else
		{
			mImpressionsTool = new ImpressionsTool(
				mOwner,
				mReportsPane,
				mPreferenceProvider,
				getPatient(),
				mXmlUser,
				getEitServletBaseURL(),
				mDebug
			);
			// Clearing the field on close makes the next request build a new tool. Hiding the tool
			// without disposing it does not fire windowClosed.
			mImpressionsTool.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent event)
				{
					mImpressionsTool = null;
				}
			});
		}
		return mImpressionsTool;
	}


	public ImpressionsTool getCurrentImpressionTool()
	{
		return mImpressionsTool;
	}


	public JPanel createButtonsPanel()
	{

		JRootPane rootPane  = determineRootPane();
		// This also makes Close the root pane's default button, so pressing Enter closes the
		// viewer.
		rootPane.setDefaultButton(mCloseButton);
		JPanel buttonsPanel = new JPanel(new GridBagLayout());
		buttonsPanel.setBorder(new EmptyBorder(8,8,8,8));
		GridBagConstraints constraints = new GridBagConstraints();
		final int BUTTON_GAP = 8;
		constraints.fill   = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(0, BUTTON_GAP, 0, BUTTON_GAP);
		constraints.gridwidth  = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		buttonsPanel.add(mAddImpressionButton, constraints);
		constraints.gridx = 1;
		buttonsPanel.add(mExportButton, constraints);
		constraints.gridx = 2;
		buttonsPanel.add(mCloseButton, constraints);

		return buttonsPanel;
	}


	private void initControlButtons()
	{

		mAddImpressionButton = new JButton(
			ADD_IMPRESSION_LABEL, 
			mIconCache.getImageIcon("/DrariNix/Gui/Icons/plus.png")
		);
		mAddImpressionButton.setActionCommand(ADD_IMPRESSION_ACTION);
		mAddImpressionButton.addActionListener(mActionHandler);
		enableImpression(true);

		mExportButton = new JButton(
			EXPORT_LABEL, 
			mIconCache.getImageIcon("/DrariNix/Gui/Icons/pdf-format-small.png")
		);
		mExportButton.setActionCommand(EXPORT_ACTION);
		mExportButton.addActionListener(mActionHandler);
		mExportButton.setEnabled(false);

		mCloseButton = new JButton(CLOSE_LABEL);
		mCloseButton.setActionCommand(CLOSE_ACTION);
		mCloseButton.addActionListener(mActionHandler);

	}


	void enableImpression(boolean enable)
	{
		// Without the modify-impressions privilege the request is forced to false, so callers can
		// never enable the control for such a user.
		if (!userHasAddImpressionPrivilege())
		{
			enable = false;
		}

		// Either control may still be null while the constructor is running, as explained where
		// they are built.
		if (mAddImpressionButton!=null)
		{
			mAddImpressionButton.setEnabled(enable);
		}
		if (mAddImpressionMenuItem!=null)
		{
			mAddImpressionMenuItem.setEnabled(enable);
		}
	}


	public static String formatPatientBirthDate(Patient patient)
	{
		// A missing birth date gives an empty string instead of an exception.
		Calendar birthDate = patient.getBirthDate();
		if (birthDate==null)
		{
			return "";
		}
		return ReportViewerUtil.DEFAULT_DATE_FORMAT.format(birthDate.getTime());
	}


	/**
	 * Formats the study's display date. Prefer the actual study time of day if available, otherwise
	 * display only the date if that is known, and if nothing is available display the given alternative
	 *
	 * @param orderHeader the order header to get the starting date time from
	 * @param alternativeText what to display if no date is available
	 * @return a text representation of the study's date and/or time
	 */
	public static String formatOrderHeaderStudyDateTime(
		OrderHeader orderHeader,
		String      alternativeText
	) {
		// A full date-time is preferred. After that the date alone is used, and alternativeText is
		// returned only when neither is set.
		if (orderHeader.getStudyDateTime() != null)
		{
			return ReportViewerUtil.DEFAULT_DATETIME_FORMAT.format(orderHeader.getStudyDateTime().getTime());
		}
		else if (orderHeader.getStudyDate() != null)
		{
			return ReportViewerUtil.DEFAULT_DATE_FORMAT.format(orderHeader.getStudyDate().getTime());
		}
		return alternativeText;
	}


	class WindowHandler extends WindowAdapter
	{
		/**
		 * The divider can only be placed by proportion once the window has a real size, which is
		 * why this waits for windowOpened instead of running in the constructor.
		 */
		public void windowOpened(WindowEvent e)
		{
			// when the window opens, get the divider location from the user
			// preferences and set the location
			double dividerLocation = getUserPreferences().getReportViewerDividerLocation();
			setDividerLocation(dividerLocation);
		}
	}

	class PropertyChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// The name is compared with == rather than equals(), so this relies on the event
			// carrying the same String instance as the JSplitPane constant, which is how
			// JSplitPane fires its divider event.
			if (e.getPropertyName() == JSplitPane.DIVIDER_LOCATION_PROPERTY)
			{
				// when the divider location changes, update the user preferences
				double dividerLocation = getDividerLocation();

				// get the height of the viewer window and calculate the
				// percent divider location
				double height = getSize().getHeight();
				// Stores the divider as a fraction of the pane height, e.g. a divider at 300
				// pixels in a 600 pixel pane is saved as 0.5. This is the form windowOpened reads
				// back through setDividerLocation(double). Before the pane is laid out the height
				// can be 0, which gives Infinity or NaN here.
				double percentDividerLocation = dividerLocation / height;

				// update viewer preferences
				getUserPreferences().setReportViewerDividerLocation(percentDividerLocation);
			}
		}
	}


	private static class OrderStatusProviderImpl implements OrderStatusProvider
	{

		private final Map mOrderStatusCodesDescription;

		private OrderStatusProviderImpl(Map orderStatusCodesDescription)
		{
			mOrderStatusCodesDescription = orderStatusCodesDescription;
		}

		public String getStatus(OrderHeader orderHeader)
		{
			String statusConfigKey = orderHeader.getStatusConfigKey();
			String statusText = orderHeader.getStatus();
			// Either a missing map or a header without a config key falls back to the plain status
			// text.
			if (mOrderStatusCodesDescription == null || statusConfigKey == null)
			{
				return statusText;
			}
			String statusTextFromConfig =
				(String) mOrderStatusCodesDescription.get(statusConfigKey);
			if (statusTextFromConfig == null)
			{
				return statusText;
			}
			// The configured description is put in front of the raw status, e.g. "Final Report -
			// F".
			return
				new StringBuffer()
				.append(statusTextFromConfig).append(" - ").append(statusText)
				.toString();
		}
	}

}
