package DrariNix.Gui;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.AlwaysOnTop;
import GuiUtilities.Util.GuiUtilities;

import BrineVik.ImpressionsFormatter;

import DrariNix.Preferences.ReportViewerPreferenceProvider;

import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.Patient;

import LandeNor.Debug;

import StringUtilities.StringCheck;
import StringUtilities.StringEncoder;

import UserXml.XmlUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Provides the GUI through which the user may view existing impressions
 * and submit new impressions for an order.
 */
public class ImpressionsTool extends JFrame implements ActionListener {

   private ReportsPane                 mReportsPane;
   private ReportViewerPreferenceProvider              mUserPreferences;
   private Patient                     mPatient;
   private OrderHeader                 mOrderHeader;
   private Order                       mOrder;
   private String                      mExamId;
   private XmlUser                       mXmlUser;
   private String                      mUrlString;
   private String                      mHostname;
   private Debug                       mDebug;
   
   private JPanel                      mStudyPane;
   private JPanel                      mImpressionsPane;
   private JPanel                      mControlPane;
   private JEditorPane                 mPreviousImpressionsTextPane;
   private JEditorPane                 mNewImpressionTextPane;
   private JTextField                  mTelephoneField;
   private JTextField                  mPagerField;   
   private JButton                     mSubmitButton;
   private JButton                     mCancelButton;
   private JPanel                      mClinicianPane;

   /**
    * The pattern always ends in a literal ".0" rather than real fractions of a second, so a time
    * such as 14:05:09 is stamped "2024-01-02 14:05:09.0".
    */
   private SimpleDateFormat mImpressionDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0");

   /**
    * Only the protocol, host and port of the configured URL are kept; this path always replaces
    * whatever path that URL carries.
    */
   private static final String EIT_SERVLET_PATH = "/Eit/Eit.Execute";
   
   /**
    * Creates a new ImpressionsTool within the specified parent frame.
    */
   public ImpressionsTool(Frame owner, ReportsPane reportsPane, ReportViewerPreferenceProvider userPreferences, 
                          Patient patient, XmlUser xmlUser, String urlString, Debug debug) {
      // The title is fixed; the tool is a frame rather than a modal dialog, so the viewer stays
      // usable while it is open.
      super("New Impression");
      
      // Set default behavior for the tool
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            
      // Save data objects
      mReportsPane   = reportsPane;
      mUserPreferences = userPreferences;
      mPatient       = patient;
      // The order, its header and the exam id are captured once here, so later changes of
      // selection in the reports pane do not retarget this tool.
      mOrderHeader   = mReportsPane.getCurrentOrderHeader();
      mOrder         = mReportsPane.getCurrentOrder();
      mExamId        = mReportsPane.getCurrentExamId();
      mXmlUser         = xmlUser;
      mUrlString     = urlString;
      mDebug         = debug;

      // Create GUI components
      guiInit();
      
      // Set dialog size and center in the parent
      setSize(owner.getWidth(), (int)(owner.getHeight()*0.8));            
      // Sizing must happen before centring, since centring uses the window's current size; for
      // example, an 1000x700 owner gives a 1000x560 tool.
      GuiUtilities.centerWindowOnParent(owner, this);
      }

   /**
    * Creates the user interface for the tool.
    */
   private void guiInit() {
        
      // Sets the application icon
      setIconImage(new ImageIcon(getClass().getResource("/DrariNix/Gui/Icons/impressions.png")).getImage());
      
      // Create the main panes
      createStudyPane();
      createImpressionsPane();
      createClinicianPane();     
      createControlPane();
      
      // Create a panel in which to put the other panels      
      JPanel contentPane = new JPanel();
      contentPane.setBorder(new EmptyBorder(12, 12, 12, 12));
      contentPane.setLayout(new BorderLayout());
      // The study pane and clinician pane keep their preferred heights, and the impressions pane
      // takes all remaining space.
      contentPane.add("North", mStudyPane);
      contentPane.add("Center", mImpressionsPane);
      contentPane.add("South", mClinicianPane);

      // Set the layout for the pane in the frame and add components to it
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add("Center", contentPane);
      getContentPane().add("South", mControlPane);
      }
   
   /**
    * Creates the buttons at the bottom of the frame.
    */
   private void createControlPane() {
      mControlPane = new JPanel();
      mSubmitButton  = new JButton("Submit");
      mSubmitButton.addActionListener(this);
      mCancelButton = new JButton("Cancel");
      mCancelButton.addActionListener(this);
      
      Box hbox = Box.createHorizontalBox();
      hbox.add(Box.createHorizontalGlue());
      hbox.add(mSubmitButton);
      hbox.add(Box.createHorizontalStrut(24));
      hbox.add(mCancelButton);
      hbox.add(Box.createHorizontalGlue());
      
      mControlPane.add(hbox);
      }

   /**
    * Creates the pane with order and patient information.
    */   
   private void createStudyPane() {
      mStudyPane = new JPanel();
      mStudyPane.setBorder(new TitledBorder(new EtchedBorder(), " Study Information "));
      mStudyPane.setLayout(new BoxLayout(mStudyPane, BoxLayout.X_AXIS));
      
      // Patient name
      JLabel patientLabel = new JLabel("Patient");
      JTextField patientField = new JTextField(mPatient.getName());
      patientField.setEditable(false);
      JPanel patientPane = new JPanel();
      patientPane.setLayout(new GridLayout(2, 1, 0, 6));
      patientPane.add(patientLabel);
      patientPane.add(patientField);
      
      // Patient ID number
      JLabel idLabel = new JLabel("ID");
      JTextField idField = new JTextField(mPatient.getId());
      idField.setEditable(false);
      JPanel idPane = new JPanel();
      idPane.setLayout(new GridLayout(2, 1, 0, 6));
      idPane.add(idLabel);
      idPane.add(idField);

      // Patient birthdate
      JLabel dobLabel = new JLabel("DOB");
      JTextField dobField = new JTextField(ReportViewer.formatPatientBirthDate(mPatient));
      dobField.setEditable(false);
      JPanel dobPane = new JPanel();
      dobPane.setLayout(new GridLayout(2, 1, 0, 6));
      dobPane.add(dobLabel);
      dobPane.add(dobField);

      // Patient sex
      JLabel sexLabel = new JLabel("Sex");
      JTextField sexField = new JTextField(mPatient.getSex());
      sexField.setEditable(false);
      JPanel sexPane = new JPanel();
      sexPane.setMaximumSize(new Dimension(40, 200));
      sexPane.setLayout(new GridLayout(2, 1, 0, 6));
      sexPane.add(sexLabel);
      sexPane.add(sexField);

      // Accession number
      JLabel accessionLabel = new JLabel("Accession");
      JTextField accessionField = new JTextField(mOrderHeader.getAccession());
      accessionField.setEditable(false);
      JPanel accessionPane = new JPanel();
      accessionPane.setLayout(new GridLayout(2, 1, 0, 6));
      accessionPane.add(accessionLabel);
      accessionPane.add(accessionField);

      // Modality
      JLabel modalityLabel = new JLabel("Modality");
      JTextField modalityField = new JTextField(mOrderHeader.getModality());
      modalityField.setEditable(false);
      JPanel modalityPane = new JPanel();
      modalityPane.setMaximumSize(new Dimension(70, 200));
      modalityPane.setLayout(new GridLayout(2, 1, 0, 6));
      modalityPane.add(modalityLabel);
      modalityPane.add(modalityField);
      
      // Assemble the pane
      mStudyPane.add(patientPane);
      mStudyPane.add(Box.createHorizontalStrut(6));
      mStudyPane.add(idPane);
      mStudyPane.add(Box.createHorizontalStrut(6));
      mStudyPane.add(dobPane);
      mStudyPane.add(Box.createHorizontalStrut(6));
      mStudyPane.add(sexPane);
      mStudyPane.add(Box.createHorizontalStrut(6));
      mStudyPane.add(accessionPane);
      mStudyPane.add(Box.createHorizontalStrut(6));
      mStudyPane.add(modalityPane);
      }
   
   /**
    * Creates the panel showing any existing impression and the editable
    * panel for entering a new impression.
    */
   private void createImpressionsPane() {
      mImpressionsPane = new JPanel();
      mImpressionsPane.setBorder(new TitledBorder(new EtchedBorder(), " Impressions "));
      // The two cells of the grid split the height equally between previous and new impressions.
      mImpressionsPane.setLayout(new GridLayout(2, 1));
      
      // Create and show the panel containing any pre-existing impressions
      JPanel previousPane = new JPanel();
      previousPane.setBorder(new EmptyBorder(6, 6, 6, 6));
      previousPane.setLayout(new BorderLayout());

      // Create label and text pane for displaying any existing impressions
      JLabel descriptionLabel = new JLabel("Previous Impressions");
      mPreviousImpressionsTextPane = new JEditorPane();
      mPreviousImpressionsTextPane.setBackground(Color.LIGHT_GRAY);
      mPreviousImpressionsTextPane.setContentType("text/html");  // Use HTML encoding
      mPreviousImpressionsTextPane.setEditable(false);           // Make display-only
      // A blank stored impression shows a plain placeholder; otherwise the stored text is rendered
      // as HTML.
      if (StringCheck.isStringBlank(mOrder.getImpression()))
         mPreviousImpressionsTextPane.setText("No Impressions have been submitted.");
      else
         mPreviousImpressionsTextPane.setText(mOrder.getImpression());
         
      // Create scroll pane to hold the existing impressions
      JScrollPane mPreviousImpressionsScrollPane = new JScrollPane(mPreviousImpressionsTextPane); 
      
      // Add components to the previous impressions panel
      previousPane.add("North", descriptionLabel);
      previousPane.add("Center", mPreviousImpressionsScrollPane);

      // Create and show the panel with text pane where the new impression will be entered      
      JPanel newPane = new JPanel();
      newPane.setBorder(new EmptyBorder(6, 6, 6, 6));
      newPane.setLayout(new BorderLayout());

      // Create the label and text pane in which to enter the new impression
      JLabel newLabel = new JLabel("New Impression");
      mNewImpressionTextPane = new ImpressionEditor();
      mNewImpressionTextPane.setBackground(Color.LIGHT_GRAY);
      // A zero preferred size stops the editor from growing the layout as text is typed; the
      // scroll pane supplies the visible area instead.
      mNewImpressionTextPane.setPreferredSize(new Dimension(0, 0));

      // Create the scroll pane to hold the new impression
      JScrollPane newScrollPane = new JScrollPane(mNewImpressionTextPane); 
      
      // Add components to the new impression panel
      newPane.add("North", newLabel);
      newPane.add("Center", newScrollPane);

      // Stack both panels in the impressions pane
      mImpressionsPane.add(previousPane);
      mImpressionsPane.add(newPane);
      }
      
   /**
    * Creates the panel with clinician information to be submitted to the server.
    */
   private void createClinicianPane() {
      mClinicianPane = new JPanel();
      mClinicianPane.setBorder(new TitledBorder(new EtchedBorder(), " Clinician Information "));
      // Labels fill the first row and fields the second, so the add order below must keep each
      // label above its field.
      mClinicianPane.setLayout(new GridLayout(2, 4, 6, 6));

      // Create labels and fields
      JLabel nameLabel = new JLabel("Name");
      JTextField nameField = new JTextField(new StringBuffer().append(mXmlUser.getFirstName()).
                                            append(" ").append(mXmlUser.getLastName()).toString());
      nameField.setEditable(false);
      
      JLabel usernameLabel = new JLabel("Username");
      JTextField usernameField = new JTextField(mXmlUser.getUsername());
      usernameField.setEditable(false);
      
      JLabel phoneLabel = new JLabel("Telephone");
      // Telephone and pager stay editable and their current text is what gets submitted,
      // overriding the stored user values.
      mTelephoneField = new JTextField(mXmlUser.getTelephone1());
      mTelephoneField.setBackground(Color.GRAY);
      mTelephoneField.setForeground(Color.WHITE);
      
      JLabel pagerLabel = new JLabel("Pager");
      mPagerField = new JTextField(mXmlUser.getTelephone2());
      mPagerField.setBackground(Color.GRAY);
      mPagerField.setForeground(Color.WHITE);
      
      mClinicianPane.add(nameLabel);
      mClinicianPane.add(usernameLabel);
      mClinicianPane.add(phoneLabel);
      mClinicianPane.add(pagerLabel);

      mClinicianPane.add(nameField);
      mClinicianPane.add(usernameField);
      mClinicianPane.add(mTelephoneField);
      mClinicianPane.add(mPagerField);
      }  
   
   /**
    * Posts information to the Eit servlet about the new impression.
    */
   private void postDataToServlet(PrintWriter writer) {
      // The body is form-encoded, and each value is encoded as ISO-8859-1 so reserved characters
      // cannot split the fields.
      writer.print("action=set");
      writer.print("&accession=" + StringEncoder.urlEncodeISO_8859_1(mOrder.getAccession().trim(), mDebug));
      writer.print("&username=" + StringEncoder.urlEncodeISO_8859_1(mXmlUser.getUsername().trim(), mDebug));
      // The host name must already be set by the caller before this runs; it is looked up just
      // before the connection is opened.
      writer.print("&hostname=" + StringEncoder.urlEncodeISO_8859_1(mHostname, mDebug));
      writer.print("&phone1=" + StringEncoder.urlEncodeISO_8859_1(mTelephoneField.getText().trim(), mDebug));
      writer.print("&phone2=" + StringEncoder.urlEncodeISO_8859_1(mPagerField.getText().trim(), mDebug));
      // The impression text is sent untrimmed, unlike the other fields, so leading and trailing
      // whitespace reaches the server.
      writer.print("&text=" + StringEncoder.urlEncodeISO_8859_1(mNewImpressionTextPane.getText(), mDebug));
      }
   
   /**
    * Sends the impression to the Eit servlet on the server
    * and returns true if the impression was stored successfully.
    */
   private boolean submitNewImpression() {
      String msg = null;

      // Every failure, including an unknown host, a bad URL or an I/O error, ends up in msg, and
      // is reported once below.
      try {
         // Make sure they have entered text for the impression
         if (StringCheck.isStringBlank(mNewImpressionTextPane.getText().trim())) {
            msg = "Cannot submit empty impression text.";
            }
         else {
            // Get the host name of this client machine
            mHostname = InetAddress.getLocalHost().getHostName();

            // Set up the URL and connection
            URL url = new URL(mUrlString);
            // A port of -1 in the configured URL stays -1 here, so the protocol's default port is
            // used.
            URL realUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), EIT_SERVLET_PATH);
            mDebug.printTrace(new StringBuffer("Submitting impression to server. URL is [").
                                  append(realUrl.toString()).append("]").toString());
            HttpURLConnection connection = (HttpURLConnection)realUrl.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            // Get the output stream and post query
            PrintWriter writer = new PrintWriter(connection.getOutputStream());
            postDataToServlet(writer);
            writer.flush();
            writer.close();

            // Now read the results back from the HTTP server
            InputStreamReader input = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(input);

            // Parse data that was returned by the server
            mDebug.printTrace("Parsing data returned from server");

            // Read the first line of the server response
            String line = reader.readLine();
            // An empty response is treated as a failure, since success requires a first line
            // beginning with "OK".
            if (line == null) {
               msg = "Server did not acknowledge.";
               }

            // Check for something other than a success message
            else if (!line.startsWith("OK")) {
               // Put all of the lines into a buffer
               StringBuffer buffer = new StringBuffer();
               // On failure the whole response body is gathered so the user sees the server's full
               // message.
               buffer.append(line);
               while ((line = reader.readLine()) != null) {
                  buffer.append("\n");
                  buffer.append(line);
                  }
                  
               // Build the error message from the server response
               msg = new StringBuffer("Error received from server when submitting impression: \n").
                                      append(buffer.toString()).toString();
               }
               
            // Report OK status to the trace file
            else {
               mDebug.printTrace("Eit Servlet returned 'OK'.");
               }
            }
         }
      catch (Exception e) {
         // The exception message may be null, in which case the dialog shows the word "null".
         msg = new StringBuffer("Error submitting impression to server: ").append(e.getMessage()).toString();    
         mDebug.printException("", e);
         }    

      // Report any error
      if (msg != null) {
         // Any error is both logged and shown; the false return keeps the tool open so the text is
         // not lost.
         mDebug.printError(msg);
         MultiMonitorOptionDialog.showMessageDialog(this, msg, "Error submitting impression", JOptionPane.ERROR_MESSAGE);
         return false;
         }
         
      // Return status
      return true;   
      }
   
   /**
    * Adds the specified impression HTML to the impression of the
    * current order and refreshes the report pane if it shows that order.
    */   
   void updateImpression(String impressionHtml) {

      // Get any existing impression stored with the order
      String existingImpression = mOrder.getImpression();
      
      // Just store the new information if none exists
      if (StringCheck.isStringBlank(existingImpression)) {
         
         // Set the impression as the order's full HTML to be viewed in a browser
         mOrder.setImpression(ImpressionsFormatter.addHtmlStyleAndBodyTags(impressionHtml));
         }
         
      else {
      
         // Locate the body start element so we can insert our impression right after it
         int index = existingImpression.indexOf("<body>\n");
         // Only "<body>" or "<BODY>" immediately followed by a newline is recognised; other forms
         // fall through to the prepend branch.
         if (index < 0)
            index = existingImpression.indexOf("<BODY>\n");
         
         // Add new impression right after the <body> tag
         if (index >= 0) {
            // Seven characters skip past "<body>\n", so the new impression goes first inside the
            // body, newest above older ones, separated by a paragraph tag.
            mOrder.setImpression(new StringBuffer().append(existingImpression.substring(0, index+7)).
                               append(impressionHtml).append("<p>\n").append(existingImpression.substring(index+7)).toString());
            }
            
         // Put the new impression in front of the existing one if we don't find a <body> tag
         else {
            // Without a body tag the new impression is simply placed in front, newest first.
            mOrder.setImpression(new StringBuffer().append(impressionHtml).
                               append("<p>\n").append(existingImpression).toString());
            }
         }
      
      // Update the report pane if the current report has been selected
      if (mReportsPane.getCurrentOrder() == mOrder)
         mReportsPane.update(mExamId);
      }
        
   /**
    * Posts the new impression to the server and formats the values
    * within the HTML for display in the browser window.
    */
   public void submit() {
      
      // Try submitting impression to server
      boolean success = submitNewImpression();

      // Decide what to do next depending on status of submission
      if (success) {
      
         // Append the new values to the complete, HTML-formatted impression and
         // add the result to the report being displayed in the report browser
         updateImpression(ImpressionsFormatter.impressionToHtml(mNewImpressionTextPane.getText(),
                                      mXmlUser.getLastName(),
                                      mXmlUser.getFirstName(),
                                      mXmlUser.getUsername(),
                                      mImpressionDateFormat.format(new Date()),
                                      mHostname,
                                      mTelephoneField.getText().trim(),
                                      mPagerField.getText().trim()));
                                      
         // Close the dialog            
         dispose();
         }
      
      // Return to the tool pane otherwise
      else
         mNewImpressionTextPane.requestFocusInWindow();
      }
     
   /**
    * Cancels the impression request by closing the dialog.
    */
   public void cancel() {
      // Cancelling discards anything typed; nothing is sent to the server.
      dispose();
      }
      
   /**
    * Sets this window to be always on top if the user preferences
    * indicate such.
    */
   private void resetAlwaysOnTop() {
      // Applied after showing, so the preference takes effect on a visible window each time it is
      // shown.
      AlwaysOnTop.setAlwaysOnTop(this, mUserPreferences.isAlwaysOnTop());
      }

   /**
    * Shows or makes visible the impression tool and focus the prompt.
    */
   public void show() {
      // Focus is requested only after the window is shown, since a hidden component cannot take
      // focus.
      super.show();
      resetAlwaysOnTop();
      mNewImpressionTextPane.requestFocusInWindow();
      }
      
   /**
    * Implements the ActionListener interface.  
    */
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == mSubmitButton)
         submit();
      else if (event.getSource() == mCancelButton)
         cancel();
      }

   /**
    * An inner class to represent the expanding JEditorPane in which
    * a new impression is typed.
    */
   class ImpressionEditor extends JEditorPane {
   
      /** 
       * Add key listener to submit the impression on Ctrl+Enter.
       */      
      ImpressionEditor() {
         addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent kevt) {
               // The modifiers must equal Ctrl exactly, so Ctrl+Shift+Enter or Ctrl+Alt+Enter does
               // not submit.
               if ((kevt.getModifiers() == InputEvent.CTRL_MASK) &&
                   (kevt.getKeyCode() == KeyEvent.VK_ENTER)) {
                  submit();
                  }
               }
            });
         }      
   
      /**
       * Overrides JEditorPane method to get text pane to wrap text.
       * @return True to wrap override behavior of not wrapping.
       */    
      public boolean getScrollableTracksViewportWidth() {
         // Tracking the viewport width makes long lines wrap instead of scrolling horizontally.
         return true;
         }
      }      
   }
