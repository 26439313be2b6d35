/*
 * Decides at startup whether the workstation may run, using the license file in the install
 * directory, and drives the licensing wizard. checkLicense reads the file through LicenseManager2
 * and lets accepted licenses pass. It shows an expiry prompt for evaluation and grace states, and
 * for other failing states it runs the wizard on the Swing event thread, which exits the
 * application unless a usable license results. Static helpers install a license picked in the
 * wizard, download and swap in a site license, list license details and choose branding from the
 * license type.
 */
package MelvaVo;

import DataModels.DataModel;

import DataStructures.Pair;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.Mainframe.CViewer;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Checks, installs and downloads the workstation license.
 */
public final class LicenseManager
{
	/**
	 * Returns false for a missing license, or for a site license in any state other than accepted,
	 * and true otherwise; any prompt or wizard has finished before it returns, because both run
	 * through invokeAndWait or directly on the event thread.
	 */
	public final boolean checkLicense()
	{
		LicenseManager2 manager = readLicenseFile();
		LicenseState state = manager.checkLicense();
		if (state == LicenseState.MISSING)
		{
			return false;
		}

		if (state == LicenseState.ACCEPTED)
		{
			return true;
		}
		
		String typeKey = manager.getLicenseType();
		// A site license that is not accepted gets no prompt and no wizard; the caller only
		// receives false.
		if (LicenseKeys.SITE_KEY.equals(typeKey))
			return false;

		if ( state == LicenseState.EVALUATION )
		{
			showEvaluationExpiry(getDaysRemaining(manager));
		}
		else if ( state == LicenseState.GRACE )
		{
			showRenewalReminder(getDaysRemaining(manager));
		}
		else
		{
			// Reached for EXPIRED, INVALID, CORRUPTED and any other state. The wizard it opens
			// ends the application unless it returns 0 or less and leaves an active state behind.
			Runnable task = new Runnable()
			{
				public final void run()
				{
					LicenseManager.handleState(LicenseManager.this, state);
				}
			};

			// Run the GUI code on the event dispatch thread
			try
			{
				// invokeAndWait throws when called from the event thread itself, hence the direct
				// run there; off that thread it blocks until the task is done.
				if (!SwingUtilities.isEventDispatchThread())
					SwingUtilities.invokeAndWait(task);
				else
					task.run();
			}
			catch (Exception ex)
			{
				// Interruption, or an exception thrown inside the task, arrives here and is
				// rethrown unchecked.
				throw new WrappedException(ex);
			}

		}

		return true;
	}

	/**
	 * Opens the wizard seeded with the state read from the current license file; unlike
	 * runLicenseAction it does not act on the outcome.
	 */
	public final void runLicenseAssistant()
	{
		LicenseState state = getLicenseState();
		DataModel model = new ViewerProperties();
		showLicenseDialog(state, model);
	}

	/**
	 * Shows a modal dialog with the license detail rows, a support text and a button that opens
	 * the support link through UrlLauncher; the parameter serves as the dialog's parent component.
	 */
	public final void showSupportInfo(Component message)
	{
		JPanel panel = new JPanel(new BorderLayout(10, 10));

		JPanel info = new JPanel();
		info.setLayout(new ParagraphLayout(6, 6, 7, 6, 3, 3));
		addDetailRows(info);
		panel.add(info, BorderLayout.NORTH);
		
		panel.add(createMessageArea(
			"For assistance, contact our Support Center at:+1 555 010 0199 ext. 2 (then press 2 again)\n"
				+ "or visit the Education and Support Center at:"), BorderLayout.CENTER);

		JButton button = new JButton("<html><u>" + "https://support.example" + "</u></html>");
		button.setCursor(new Cursor(Cursor.HAND_CURSOR));
		button.setOpaque(false);
		button.setBorder(null);
		button.setFocusable(false);
		button.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent event)
			{
				try
				{
					UrlLauncher launcher = new UrlLauncher(new URL("https://support.example"), "VendorSupport", true);
					launcher.launch();
				}
				catch ( Exception ex )
				{
					// A failed launch is logged and the user is told to open the link by hand.
					DebugLog.exception("Error launching explorer.", ex);
					MultiMonitorOptionDialog.showConfirmDialog(null,
						"Please launch manualy an internet browser and use the link provided on the wizard panel.",
							"Cannot launch the default internet browser",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		panel.add(button, BorderLayout.SOUTH);
		
		MultiMonitorOptionDialog.showMessageDialog(message, panel, "Service & Support",
			JOptionPane.INFORMATION_MESSAGE);

	}

	private static void addDetailRows(JPanel info)
	{
		// Each entry is a Pair of label and value; an absent license file yields no rows.
		List labelsAndValues = getLicenseDetails();
		for (int i = 0; i < labelsAndValues.size(); i++)
		{
  			Pair labelAndValue = (Pair)labelsAndValues.get(i);
  			JLabel label = new JLabel((String)labelAndValue.getFirst());
  			JTextArea value = createMessageArea((String) labelAndValue.getSecond());
			addRow(info, label, value);
		}
	}

	/**
	 * Builds the rows in display order: ID, type, expiration, workstation name and hardware ID.
	 * The type row joins a word chosen from the license type with LICENSE_KEY_PREFIX, and a null
	 * or unrecognised type gets "Unknown ". With no license file it returns the shared immutable
	 * empty list, so callers must not add to it.
	 */
	public static List getLicenseDetails()
	{
		File file = getLicenseFile();
		if (!file.exists())
		{
			return Collections.EMPTY_LIST;
		}

		List labelsAndValues = new ArrayList();
	
		LicenseManager2 manager = readLicenseFile();
		
		String prefix = null;
		String key = manager.getLicenseType();
		if (LicenseKeys.EVALUATION_KEY.equals(key))
		{
			prefix = "Evaluation ";
		}
		else if (LicenseKeys.TIME_LIMITED_KEY.equals(key))
		{
			prefix = "Annual ";
		}
		else if (LicenseKeys.SITE_KEY.equals(key))
		{
			prefix = "Site ";
		}
		else
		{
			prefix = "Unknown ";
		}
		String licenseType = new StringBuffer().append(prefix).append(LicenseKeys.LICENSE_KEY_PREFIX).toString();
		
		String idRow = LicenseKeys.LICENSE_KEY_PREFIX + " " + "ID";
		labelsAndValues.add(new Pair(idRow, manager.getLicensee()));
		String typeRow = LicenseKeys.LICENSE_KEY_PREFIX + " " + "Type";
		labelsAndValues.add(new Pair(typeRow, licenseType));

		labelsAndValues.add(new Pair("Expiration Date", manager.getLicenseKey()));

		String computerName = ViewerPreferences.getInstance().getLicenseWorkstationName();
		labelsAndValues.add(new Pair("Workstation Name", computerName));
		labelsAndValues.add(new Pair("Hardware ID", manager.getSerialNumber()));

		return labelsAndValues;
	}

	private static void addRow(JPanel panel, Component label, Component value)
	{
		// NEW_PARAGRAPH starts a new row with the label, so the value lands beside it.
		panel.add(label, ParagraphLayout.NEW_PARAGRAPH);
		panel.add(value);
	}

	/**
	 * Validates the file whose path is in FILE_PATH, stores the state under VALIDATION and returns
	 * an HTML message describing that state, or NO_FILE_MESSAGE when no path was chosen. The
	 * message is returned whether or not installation succeeded.
	 */
	public static String installLicenseFile(DataModel model)
	{
		String error = null;
		File source = null;
		String filePath = (String)model.getProperty(ViewerProperties.FILE_PATH);
		
		if ( filePath != null )
		{
			File destination = null;

			source = new File(filePath);
			LicenseManager2 manager = LicenseManager2.createFromFile(source);
			LicenseState state = manager.checkLicense(true);
			model.setProperty(ViewerProperties.VALIDATION, state);
			error = "<html>" + describeState(state) + "</html>";
			// Only accepted, grace and evaluation licenses are installed; any other state just
			// returns its message.
			if ( isActiveState(state) )
			{
				LicenseEnvironment.execute(new String[] {LicenseEnvironment.getCommandPath(), "1", LicenseEnvironment.getCommandTarget()});
				destination = new File(
					ViewerFileUtils.getInstallDir(),
					LicenseMessages.LICENSE_FILE_NAME);

				// The chosen file already is the installed license (paths compared ignoring case),
				// so nothing is moved or copied.
				if ( destination.getAbsolutePath().equalsIgnoreCase(filePath) )
				{
					return error;
				}
				Object flag = model.getProperty(ViewerProperties.INTERNET_CONNECTION_TYPE);
				// Identity comparison with connTypeToken; when it matches, the file is moved
				// rather than copied, and a failed move falls through to the copy below.
				if ( flag == ViewerProperties.connTypeToken )
				{
					if ( FileOperations.forceRename(source, destination) )
						return error;
					DebugLog.error(new StringBuffer().append("Unable to rename ").append(destination).append(" with ").append(filePath).toString());
				}
				try
				{
					FileOperations.copyFile(source, destination);
				}
				catch ( IOException ex )
				{
					// A failed copy is only logged; the caller still gets the state message.
					DebugLog.error(new StringBuffer().append("Unable to copy ").append(source).append(" to ").append(destination).toString());
				}
			}
		}
		else
		{
			error = LicenseMessages.NO_FILE_MESSAGE;
		}
		return error;
	}

	/**
	 * Null and every state other than these three count as inactive.
	 */
	public static boolean isActiveState(LicenseState state)
	{
		return ((state == LicenseState.ACCEPTED) || (state == LicenseState.GRACE) || (state == LicenseState.EVALUATION));
	}

	/**
	 * Exits when the wizard returns a positive result or leaves VALIDATION inactive. Because
	 * showLicenseDialog seeds VALIDATION with state, an expired license that the wizard does not
	 * replace stays inactive and ends the program.
	 */
	private static void runLicenseAction(LicenseState state)
	{
		DataModel model = new ViewerProperties();
		int rc = showLicenseDialog(state, model);
		LicenseState newState = (LicenseState)model.getProperty(ViewerProperties.VALIDATION);
		if ((rc > 0) || (!isActiveState(newState)))
		{
			ExitAction.exitApplication();
		}
	}

	private static LicenseState getLicenseState()
	{
		LicenseManager2 manager = readLicenseFile();

		return manager.checkLicense();
	}

	private void showRenewalReminder(long days)
	{
		StringBuffer message = new StringBuffer();
		message.append("<html>");
		message.append(LicenseMessages.ExpiredMessage);
		message.append("<br>You have ");
		// E.g. 0 gives "to renew it today.", 1 gives "to renew it by tomorrow." and 3 gives "3
		// days to renew it.".
		if (days == 0L)
			message.append("to renew it today.");
		else if (days == 1L)
			message.append("to renew it by tomorrow.");
		else
			message.append(days).append(" days to renew it.");
		showPromptDialog(message.toString(), "Continue");
	}

	private static long getDaysRemaining(LicenseManager2 manager)
	{
		final long daysRemaining = manager.getDaysRemaining();
		// A value of -1 is treated as an invalid state and raises IllegalStateException, so
		// neither prompt ever shows it.
		if ( daysRemaining == -1 )
			throw new IllegalStateException("Invalid " + LicenseKeys.LICENSE_KEY_SUFFIX + " state");
		return daysRemaining;
	}

	private void showEvaluationExpiry(long days)
	{
		StringBuffer message = new StringBuffer();
		message.append("<html>");
		message.append("This is an Evaluation Version.");
		message.append(" Your " + LicenseKeys.LICENSE_KEY_SUFFIX + " will be expired ");
		// The count shown is one more than the days remaining: 0 reads "tomorrow." and 5 reads "in
		// 6 days.".
		if (days == 0L)
			message.append("tomorrow.");
		else {
			message.append("in ").append(days + 1L).append(" days.");
		}
		showPromptDialog(message.toString(), "Evaluate");
	}

	private static JTextArea createMessageArea(String message)
	{
		JTextArea text = new JTextArea(message);
		text.setEditable(false);
		text.setOpaque(false);
		return text;
	}

	private void showPromptDialog(String message, final String defaultLabel)
	{
		final String messageToDisplay = message;

		// Button 0 carries the caller's label and button 1 is Purchase. Only Purchase (result 1)
		// opens the licensing assistant; the default button, or closing the dialog (-1), just
		// continues.
		Runnable task = new Runnable()
		{
			public final void run()
			{
				JPanel innerPanel = new JPanel(new BorderLayout(10, 10));
				innerPanel.add(new JLabel(messageToDisplay), BorderLayout.CENTER);

				String[] options = new String[2];
				options[0] = defaultLabel;
				options[1] = "Purchase";
				int result = MultiMonitorOptionDialog.showOptionDialog(null, innerPanel, ProductInfo.getAppName(),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					IconLoader.loadIcon("warning.png"),
					options, options[0]);

				if ((result == 1) && (result != -1))
				{
					runLicenseAssistant();
				}
			}
		};

		// Same event-thread handling as in checkLicense: the call blocks until the prompt closes.
		try
		{
			if (!SwingUtilities.isEventDispatchThread())
				SwingUtilities.invokeAndWait(task);
			else
				task.run();
		}
		catch ( Exception ex )
		{
			throw new WrappedException(ex);
		}

	}

	/**
	 * Seeds VALIDATION with the given state, registers the five wizard panels under their
	 * identifiers, starts on the licensing panel and returns the wizard's result. A workstation
	 * name left in the model is saved to the preferences whatever that result is.
	 */
	private static int showLicenseDialog(LicenseState state, DataModel model)
	{
		model.setProperty(ViewerProperties.VALIDATION, state);
		JFrame owner = createHostFrame();

		LicensingWizard wizard = new LicensingWizard(owner, model);
		wizard.frame.setTitle(new StringBuffer().append(CViewer.getApplicationName()).append(" Licensing Assistant").toString());
		wizard.registerDescriptor(LicensingPanelDescriptor.IDENTIFIER, new LicensingPanelDescriptor());
		wizard.registerDescriptor("InternetConnectionDescriptor", new InternetConnectionDescriptor());
		wizard.registerDescriptor(LicenseValues.DESCRIPTOR_KEY, new LicenseValues());
		wizard.registerDescriptor("EStoreConnectionDescriptor", new EStoreConnectionDescriptor());
		wizard.registerDescriptor("NoInternetAccessPanelDescriptor", new NoInternetAccessPanel());

		wizard.navigateTo(LicensingPanelDescriptor.IDENTIFIER);
		int result = wizard.runWizard();

		String workstation = (String)model.getProperty(ViewerProperties.WORKSTATION_NAME);
		if ( workstation != null )
		{
			ViewerPreferences.getInstance().setLicenseWorkstationName(workstation);
		}
		return result;
	}

	/**
	 * Host frame for the wizard: 1x1 pixels, centred, with the application name and logo, and set
	 * to state 1, which is Frame.ICONIFIED.
	 */
	private static JFrame createHostFrame()
	{
		JFrame frame = new JFrame(CViewer.getApplicationName());
		frame.setIconImage(new ImageIcon(LicenseManager.class
			.getResource("/Viewer/Gui/Icons/logo32.png")).getImage());
		frame.setSize(1, 1);
		GuiUtilities.centerWindow(frame);
		frame.setState(1);
		frame.setVisible(true);
		return frame;
	}

	/**
	 * MISSING, and any state not listed here including null, maps to MISSING_MESSAGE.
	 */
	private static String describeState(LicenseState state)
	{
		if (state == LicenseState.ACCEPTED)
			return LicenseMessages.REGISTERED_MESSAGE;
		if (state == LicenseState.INVALID)
			return LicenseMessages.LicenseWrongFile;
		if (state == LicenseState.CORRUPTED)
			return LicenseMessages.LicenseNotOk;
		if (state == LicenseState.EXPIRED)
			return LicenseMessages.Expired;
		if (state == LicenseState.GRACE)
			return LicenseMessages.ExpiredMessage;
		if (state == LicenseState.EVALUATION)
			return LicenseMessages.EVALUATION_MESSAGE;
		return LicenseMessages.MISSING_MESSAGE;
	}

	/**
	 * Each call reads the file again, so results reflect the file on disk at that moment.
	 */
	public static LicenseManager2 readLicenseFile()
	{
		return LicenseManager2.createFromFile(getLicenseFile());
	}

	private static File getLicenseFile()
	{
		return new File(ViewerFileUtils.getInstallDir(), LicenseMessages.LICENSE_FILE_NAME);
	}

	/**
	 * Downloads a site license into a temporary file and keeps it only if LicenseManager2 reports
	 * it ACCEPTED, then puts it in place of the installed license. Returns true only when that
	 * replace or rename succeeds; a refused download, an invalid file or an IOException all give
	 * false.
	 */
	public static boolean downloadSiteLicense(URL url, String siteId, String siteUuid)
	{
		File license = getLicenseFile();
		if (!isDownloadAllowed())
		{
			return false;
		}

		URL downloadUrl = SiteDownloader.buildSiteUrl(url, siteId, siteUuid);
		File temp = null;
		try
		{
			// Created in the installed license's own directory, so the later rename or replace
			// stays within one directory.
			temp = File.createTempFile("IVSiteL", ".tmp", license.getParentFile());
			temp.deleteOnExit();
			SiteDownloader.downloadSite(downloadUrl, temp);

			LicenseManager2 manager = LicenseManager2.createFromFile(temp);
			if (manager.checkLicense() != LicenseState.ACCEPTED)
			{
				DebugLog.error(new StringBuffer().append("Downloaded site ").append(LicenseKeys.LICENSE_KEY_SUFFIX).append(" file is not valid").toString());
				return false;
			}

			return replaceLicenseFile(temp, license);
		}
		catch ( IOException ex )
		{
			DebugLog.exception(new StringBuffer().append("Unable to obtain a site ").append(LicenseKeys.LICENSE_KEY_SUFFIX).toString(), ex);
		}
		finally
		{
			// Runs on every path; after a successful move the temporary file no longer exists and
			// delete simply returns false.
			if (temp != null)
				temp.delete();
		}
		return false;
	}

	/**
	 * An existing license is replaced with atomicReplace; otherwise the file is renamed into
	 * place.
	 */
	private static boolean replaceLicenseFile(File source, File destination)
	{
		if (destination.exists())
		{
			return FileOperations.atomicReplace(source, destination);
		}
		return FileOperations.forceRename(source, destination);
	}

	/**
	 * Allowed when no license exists; otherwise only for an MelvaVo-edition site license
	 * whose version date is not today, and a date that cannot be read also allows it.
	 */
	private static boolean isDownloadAllowed()
	{
		File license = getLicenseFile();
		if (!license.exists())
		{
			return true;
		}
		LicenseManager2 manager = readLicenseFile();
		String edition = manager.getLicenseEdition();
		if ( !"MelvaVo".equals(edition))
		{
			return false;
		}
		String licenseType = manager.getLicenseType();
		if (!LicenseKeys.SITE_KEY.equals(licenseType))
		{
			return false;
		}
		try
		{
			if ( !DateUtil.isToday(manager.getLicenseVersion()))
				return true;
			return false;
		}
		catch ( ParseException ex )
		{
			return true;
		}
		catch ( IOException e)
		{
			return true;
		}
	}

	/**
	 * Stores workstation branding for an installed license that is not a site license, including
	 * one with no type. A missing file or a site license gets standard branding.
	 */
	public static void updateLicenseSource()
	{
		File license = getLicenseFile();
		if ( license.exists() )
		{
			LicenseManager2 manager = LicenseManager2.createFromFile(license);
			String key = manager.getLicenseType();
			if ( (key == null) || (!LicenseKeys.SITE_KEY.equals(key)))
			{
				ViewerDataModel.getInstance().license = BrandingResources.createWorkstationBranding();
				return;
			}
		}
		ViewerDataModel.getInstance().license = BrandingResources.createStandardBranding();
	}

	/**
	 * True only when the license file exists and its state is active.
	 */
	public static boolean hasValidLicense()
	{
		File file = getLicenseFile();
		if (!file.exists()) {
			return false;
		}

		LicenseManager2 manager = LicenseManager2.createFromFile(file);
		LicenseState state = manager.checkLicense();
		return isActiveState(state);
	}

	/**
	 * False when there is no license file; otherwise true for every type except the site key, null
	 * included.
	 */
	public static boolean isEvaluationOrNonSite()
	{
		if( ! getLicenseFile().exists() )
		{
			return false;
		}
		
		LicenseManager2 manager = readLicenseFile();

		final String licenseKey = manager.getLicenseType();
		return ! LicenseKeys.SITE_KEY.equals(licenseKey);

	}
	
	/**
	 * Called from checkLicense's event-thread task; it forwards to runLicenseAction, which may
	 * exit the application.
	 */
	public static void handleState(LicenseManager manager, LicenseState state)
	{
		runLicenseAction(state);
	}
}
