/*
 * Builds a panel that shows a header strip above a DICOM result pane, and fills that pane by
 * running the session's search client through a worker. The constructor stores the viewer and
 * session, then guiInit lays out the header and the result pane. The default header is a painted
 * bar with a Help button that opens a lazily built instructions dialog. populate() must be called
 * separately; until then the result pane holds an empty study table.
 */
package SoldeRo.Gui;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;

import SoldeRo.Search.SearchClient;
import SoldeRo.View.SeriesViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class CdPatientLoadPane extends JPanel
{
	/**
	 * Created once in guiInit and refreshed only by the worker's handleSuccess in populate().
	 */
	private DicomDirResultPane mResultPane;
	private SearchSession mSearchSession;
	private SeriesViewer mSeriesViewer;
	/**
	 * Stays null until Help is first clicked; after that the same dialog is re-shown rather than
	 * rebuilt.
	 */
	private JDialog mHelpDialog;

	public CdPatientLoadPane(PatientSearchExtender patientSearchExtender, SearchSession searchSession, SeriesViewer seriesViewer, boolean hide)
	{
		// A null header makes guiInit fall back to the painted Help bar.
		this(patientSearchExtender, searchSession, seriesViewer, hide, null);
	}

	public CdPatientLoadPane(PatientSearchExtender seriesViewExtender, SearchSession session, SeriesViewer seriesViewer, boolean hide, Component header)
	{
		mSeriesViewer = seriesViewer;
		mSearchSession = session;
		// Fields must be set before guiInit, because it reads the session's site configuration for
		// the study and series column maps.
		guiInit(seriesViewExtender, hide, header);
	}

	private void guiInit(PatientSearchExtender seriesViewExtender, boolean hide, Component header)
	{
		setLayout(new BorderLayout());

		JLabel resultsHeaderLinkBarLiquidIcon = new JLabel(GlobalState.getImageIcon("/GuiUtilities/Icons/syrobex-logo-small.jpg"));
		
		JPanel rightPanel = new JPanel();
		
		// Paints the whole panel medium blue, then two darker bands: a 30-pixel band at the top
		// behind the Help button, and a 32-pixel band starting at y = 118.
		final JPanel helpPanel = new JPanel()
		{
			public void paintComponent(final Graphics g)
			{
				g.setColor(new Color(38, 75, 119));
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(new Color(0, 43, 94));
				g.fillRect(0, 0, getWidth(), 30);
				g.fillRect(0, 118, getWidth(), 32);
			}
		};
		// With no layout manager, children appear only where placed explicitly, so the Help button
		// below needs its own size and location.
		helpPanel.setLayout(null);
		
		final JButton helpButton = new JButton("Help");
		helpButton.setOpaque(false);
		helpButton.setForeground(Color.white);
		helpButton.setFocusable(false);
		helpButton.setBorder(new EmptyBorder(0,0,0,0));
		
		helpButton.setIcon(GlobalState.getImageIcon("/GuiUtilities/Icons/help-16.png"));
		
		helpButton.setSize(new Dimension(75, 30));
		helpButton.setLocation(0, 0);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent)
			{
				showInstructionsDialog();
			}
		});
		helpPanel.add(helpButton);
		rightPanel.setLayout(new BorderLayout(0, 0));
		rightPanel.add(BorderLayout.CENTER, helpPanel);
		rightPanel.add(BorderLayout.EAST, resultsHeaderLinkBarLiquidIcon);
		// A non-null header fully replaces the Help bar; createEmptyHeader supplies vertical glue
		// for callers that want no visible header.
		add(BorderLayout.NORTH, header == null ? rightPanel : header);

		mResultPane = new DicomDirResultPane(mSeriesViewer, 
											 mSearchSession, 
											 seriesViewExtender, 
											 mSearchSession.getSiteConfiguration().getStudyDisplayFieldMap(), 
											 mSearchSession.getSiteConfiguration().getSeriesDisplayFieldMap(), 
											 hide);
		add(BorderLayout.CENTER, mResultPane);
	}

	private void showInstructionsDialog()
	{
		// First call builds, packs and shows the dialog; later calls only re-show it.
		if(mHelpDialog == null)
		{
			final JPanel contentPanel = new JPanel();
			contentPanel.setBorder(new EmptyBorder(10, 20, 10, 20));
			contentPanel.setLayout(new BorderLayout());
			JLabel contentLabel = new JLabel(buildHtmlInstructions());
			contentLabel.setFont(new Font("Arial", Font.BOLD, 12));
			contentPanel.add(BorderLayout.CENTER, contentLabel);
			contentPanel.setPreferredSize(new Dimension(600, 310));
			// The window ancestor is cast to JFrame, so this pane must sit inside a JFrame; the
			// dialog is non-modal, letting the user keep working with the results.
			mHelpDialog = new JDialog((JFrame) SwingUtilities.getWindowAncestor(CdPatientLoadPane.this), "Help", false);
			mHelpDialog.getContentPane().add(contentPanel);
			mHelpDialog.setResizable(false);
			JButton closeButton = new JButton("Close");
			closeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					if(mHelpDialog != null)
					{
						// The dialog is disposed but the field keeps it, so the next Help click
						// goes through the else branch and re-displays it.
						mHelpDialog.dispose();
					}
				}
			});

			JPanel buttonsPanel = new JPanel();
			buttonsPanel.add(closeButton);
			contentPanel.add(BorderLayout.SOUTH, buttonsPanel);
			mHelpDialog.pack();
			mHelpDialog.setVisible(true);
			// Closing through the window frame only hides the dialog, which matches the reuse path
			// below.
			mHelpDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			// set it in the center
			Component parentComponent = mHelpDialog.getParent();
			// Centering runs after the dialog is packed, so its final size is known.
			GuiUtilities.centerWindowOnParent(parentComponent, mHelpDialog);
		}
		else
		{
			// Re-displays the existing dialog and raises it above other windows in case it is
			// behind them.
			mHelpDialog.show();
			mHelpDialog.toFront();
		}
	}

	public void populate()
	{
		// call() performs the search and returns the results; the outcome is then delivered to
		// exactly one of the handle methods.
		final Worker loadStudiesWorker = new Worker()
		{
			public Object call() throws Exception
			{
				SearchClient searchClient = mSearchSession.createSearchClient();
				searchClient.performSearch();
				return searchClient.getSearchResults();
			}

			// A cancelled load leaves the result pane showing whatever it held before.
			public void handleCancel()
			{

			}

			public void handleSuccess(Object pResult) {
				List studies = (List) pResult;
				// The column maps are read again from the site configuration at this point, not
				// taken from the ones used when the pane was built.
				mResultPane.updateData(studies, mSearchSession.getSiteConfiguration().getStudyDisplayFieldMap(),
									   mSearchSession.getSiteConfiguration().getSeriesDisplayFieldMap());
			}

			public void handleException(Exception e)
			{
				// A failed search is only printed, and the result pane is left unchanged.
				e.printStackTrace();
			}
		};

		WorkerController loadStudiesController = new WorkerController(loadStudiesWorker);
		loadStudiesController.start();
	}

	public static String buildHtmlInstructions()
	{
		// Wrapped in HTML so a JLabel renders the line breaks and non-breaking indents.
		StringBuffer sb = new StringBuffer("<HTML>");
		sb.append("<BODY LANG=\"en-US\" DIR=\"LTR\"><P><TT>");
		sb.append("1. Click a study to select it. The related series appear in the Series list below.");
		sb.append("<BR><BR>2. To start viewing images, do any of the following:");
		sb.append("<BR>&nbsp; - Double-click a study or series<BR>&nbsp; - Ctrl+click multiple studies or Shift+click a range, then");
		sb.append(" right-click and choose View Selected Studies");
		sb.append("<BR><BR>3. To view images without closing any that are already open, right-click and choose either: ");
		sb.append("<BR>&nbsp; - View Selected Studies In A New Window: opens selected studies in a new StudyViewer window<BR>&nbsp;");
		sb.append("- Add Selected Studies: opens selected studies in the existing StudyViewer window</TT></P>");
		sb.append("</BODY></HTML>");
		return sb.toString();
	}

	public static Component createEmptyHeader()
	{
		return Box.createVerticalGlue();
	}
}
