package SoldeRo.Gui;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.CalendarPicker;
import GuiUtilities.Util.GuiUtilities;

import SoldeRo.Search.SearchSpecification;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This is the advanced search view that adds to the
 * {@link SoldeRo.Gui.SearchView SearchView} class the following
 * features:
 * <ul>
 *   <li>The mDateFilterComboBox combo box allows for a
 *       more detailed date range to be selected.</li>
 *   <li>Allows the user to search using a modality search.</li>
 * </ul>
 *
 * @see SoldeRo.Gui.SearchView
 * @see SoldeRo.Gui.BasicSearchView
 */
public class AdvancedSearchView extends SearchView implements ActionListener
{
    /**
     * As part of this search view, there is date selection functionality.
     * This feature of the view requires a {@link java.text.DateFormat DateFormat}
     * object in order to convert between the {@link java.util.Date Date} object
     * and the String representation used in the GUI. Since it is a standard date
     * format, it is defined in the class as a constant.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    
    /**
     * This is the button at the core of finding the date for the From:
     * date. It is used to open and show a {@link CalendarPicker CalendarPicker}
     * widget for the user. The calendar picker will then directly update the
     * {@link #mFromTextField mFromTextField} with the selected date.
     */
    protected JButton mCalendarFromButton;
    
    /**
     * This is the button at the core of finding the date for the To:
     * date. It is used to open and show a {@link CalendarPicker CalendarPicker}
     * widget for the user. The calendar picker will then directly update the
     * {@link #mToTextField mToTextField} with the selected date.
     */
    protected JButton mCalendarToButton;
    
    /**
     * This is the label that is used to indicate that the related text field
     * is used for the From: date.
     */
    protected JLabel mFromLabel;
    
    /**
     * This is the label that is used to indicate that the related text field
     * is used for the To: date.
     */
    protected JLabel mToLabel;
    
    /**
     * This is the box where the From: date is displayed. It is automatically
     * updated by the mDateFilterComboBox field or by the
     * {@link #mCalendarFromButton mCalendarFromButton}.
     */
    protected JFormattedTextField mFromTextField;
    
    /**
     * This is the box where the To: date is displayed. It is automatically
     * updated by the mDateFilterComboBox field or by the
     * {@link #mCalendarToButton mCalendarToButton}.
     */
    protected JFormattedTextField mToTextField;
    
    /**
     * This is the label that explains to the user the format used for the From:
     * and To: date.
     */
    protected JLabel mFormatLabel;
       
    /**
     * This is field with all the options displayed in the
     * {@link #mDateFilterComboBox mDateFilterComboBox} field.
     * The key of each entry is the display string and the value
     * is the filtering code.
     */
    protected static LinkedHashMap mAdvancedDateFilterOptions = new LinkedHashMap();
    /**
     * The map is a LinkedHashMap so the combo box lists these entries in insertion order; "Custom"
     * must stay last because changeToCustomDate selects the last index.
     */
    static
    {
        // Keys are the HTML labels themselves, so lookups in getDateFilterCode only succeed for
        // the exact string produced here; changing a label or icon path changes the key.
        mAdvancedDateFilterOptions.put(
            GuiUtilities.getHtmlLabel("All dates", "/SoldeRo/Gui/Icons/date.png"), new Integer(-1)
        );
        mAdvancedDateFilterOptions.put(
            GuiUtilities.getHtmlLabel("Today", "/SoldeRo/Gui/Icons/date.png"), new Integer(0)
        );
        mAdvancedDateFilterOptions.put(
            GuiUtilities.getHtmlLabel("Yesterday", "/SoldeRo/Gui/Icons/date.png"), new Integer(1)
        );
        mAdvancedDateFilterOptions.put(
            GuiUtilities.getHtmlLabel("Last 2 days", "/SoldeRo/Gui/Icons/date.png"), new Integer(2)
        );
        // The code is the span length in days counting today, not the offset: 7 moves From: back
        // six days, so today plus the six days before it gives seven dates.
        mAdvancedDateFilterOptions.put(
            GuiUtilities.getHtmlLabel("Last 7 days", "/SoldeRo/Gui/Icons/date.png"), new Integer(7)
        );
        mAdvancedDateFilterOptions.put(
            GuiUtilities.getHtmlLabel("Last 31 days", "/SoldeRo/Gui/Icons/date.png"), new Integer(31)
        );
        // The code -2 marks "Custom", where From: and To: come from the text fields instead of
        // being computed from today.
        mAdvancedDateFilterOptions.put(
            GuiUtilities.getHtmlLabel("Custom", "/SoldeRo/Gui/Icons/date.png"), new Integer(-2)
        );
    }
    
    /**
     * Creates an advanced search view that encompasses the given
     * {@link javax.swing.JFrame JFrame}. The parent constructor is called
     * first and the date filter combo box is then registered with this view.
     *
     * @param parentFrame the frame which holds this view.
     * @param patientSearchPane {@link PatientSearchPane PatientSearchPane}
     *   that holds this instance of the <code>SearchView</code>.
     */
    public AdvancedSearchView(JFrame parentFrame,
                              PatientSearchPane patientSearchPane)
    {
        // The parent constructor is expected to call createDateFilterPanel, which builds
        // mDateFilterComboBox; the listener can only be added after super returns, so the initial
        // updateFromToDateFilters runs without any event.
        super(parentFrame, patientSearchPane);
        mDateFilterComboBox.addActionListener(this);
        
    }
    
    /**
     * The {@link SoldeRo.Gui.SearchView SearchView} uses a field
     * called mUsedSearchFields to determine which of its possible
     * search fields are actually used in this view. Since this instance of a
     * view uses all of the available search fields, the method simply copies
     * them into the used search fields.
     *
     * @see SoldeRo.Gui.SearchView
     */
    protected void initUsedSearchFields()
    {
        // All available fields are added, so this view shows every search field the parent offers.
        mUsedSearchFields.addAll(getAvailableSearchFields());
    }
    
    /**
     * Indicates whether the search fields make use of comparators which
     * provide search flexibility. This instance of the <code>SearchView</code>
     * uses comparators and thus returns <code>true</code>.
     *
     * @see SoldeRo.Gui.SearchView
     */
    protected boolean isComparatorUsed()
    {
        return true;
    }
    
    /**
     * This method creates the date filter panel that houses all the date
     * selection fields (order of fields in bullet list is the same as in GUI
     * starting from top to bottom):
     * <ul>
     *   <li>A label reading "<code>Date :</code>"</li>
     *   <li>A combo-box with all selectable date range options, given by the
     *       mAdvancedDateFilterOptions map</li>
     *   <li>A label reading "<code>From :</code>"</li>
     *   <li>A text-box where the user can input the From: date</li>
     *   <li>A small button to the right of the text-box that will open a
     *       {@link CalendarPicker CalendarPicker}, a custom made calendar
     *       DatePicker</li>
     *   <li>A label reading "<code>To :</code>"</li>
     *   <li>A text-box where the user can input the To: date</li>
     *   <li>A small button to the right of the text-box that will open a
     *       {@link CalendarPicker CalendarPicker}, a custom made calendar
     *       DatePicker</li>
     *   <li>A label reading "<code>YYYYMMDD</code>" that represents the
     *       format for the To: and From: text-boxes</li>
     * </ul>
     * <p>
     * Once the panel is built, the From: and To: dates are updated to match
     * the selected date filter option.
     *
     * @see SoldeRo.Gui.SearchView#createDateFilterPanel
     */
    protected void createDateFilterPanel()
    {
        mDateFilterPanel = new JPanel();
        mDateFilterPanel.setLayout(new ParagraphLayout());
        
        // We'll include the DICOM search check box if necessary
        if (mSiteConfig.isDicomSearchAvailable())
        {
            // The blank label takes the first slot of the new paragraph so the check box lines up
            // with the labelled fields below it.
            JLabel emptySpaceLabel = new JLabel("     ");
            
            mSearchExternalPacs = new JCheckBox("Search " + mSiteConfig.getDicomSourceName());
            mDateFilterPanel.add(emptySpaceLabel, ParagraphLayout.NEW_PARAGRAPH);
            mDateFilterPanel.add(mSearchExternalPacs);
        }
        
        if (mPatientSearchPane.getSession().useSiteCodes())
        {
            mSiteFilterLabel = new JLabel("Site :");
            
            Vector siteCodes = new Vector();
            siteCodes.addAll(mPatientSearchPane.getSession().getSiteCodes());
            // "All" is put at index 0 so it is the default selection; getSearchSpecification turns
            // it back into an empty site code.
            siteCodes.add(0, "All");
            
            mSiteFilterComboBox = new JComboBox(siteCodes);
            
            mDateFilterPanel.add(mSiteFilterLabel, ParagraphLayout.NEW_PARAGRAPH);
            mDateFilterPanel.add(mSiteFilterComboBox);
        }
        
        mDateFilterLabel = new JLabel("Date :");
        // The combo box is made from the map keys in order, so its indices follow the map order,
        // which changeToCustomDate depends on.
        mDateFilterComboBox =
            new JComboBox(mAdvancedDateFilterOptions.keySet().toArray(new String[0]));
        mDateFilterPanel.add(mDateFilterLabel,ParagraphLayout.NEW_PARAGRAPH);
        mDateFilterPanel.add(mDateFilterComboBox);
        
        // The panel is added to the view before the date rows are added to it; the rows still show
        // because the same panel instance is filled in afterwards.
        add(mDateFilterPanel);
        
        mFromLabel = new JLabel("From :");
        mCalendarFromButton =
            new JButton(GlobalState.getImageIcon("/SoldeRo/Gui/Icons/date_small.png", 12, 12));
        // Both fields share DATE_FORMAT, so typed text must match yyyyMMdd, for example 20240315;
        // SimpleDateFormat is not thread-safe, so this is only used on the event thread.
        mFromTextField = new JFormattedTextField(DATE_FORMAT);
        mFromTextField.setValue(new Date());
        mFromTextField.setPreferredSize(new Dimension(81,20));
        // Any typed key switches the selection to "Custom", so manual edits are not overwritten by
        // a preset range.
        mFromTextField.addKeyListener(new DateFieldChangeListener());
        mCalendarFromButton.setBorder(
            new CompoundBorder(new EtchedBorder(), new EmptyBorder(2,2,2,2)));
        mCalendarFromButton.addActionListener(this);
        mCalendarFromButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        mToLabel = new JLabel("To :");
        mCalendarToButton =
            new JButton(GlobalState.getImageIcon("/SoldeRo/Gui/Icons/date_small.png", 12, 12));
        mToTextField = new JFormattedTextField(DATE_FORMAT);
        mToTextField.setValue(new Date());
        mToTextField.setPreferredSize(new Dimension(81,20));
        mToTextField.addKeyListener(new DateFieldChangeListener());
        mCalendarToButton.setBorder(
            new CompoundBorder(new EtchedBorder(), new EmptyBorder(2,2,2,2)));
        mCalendarToButton.addActionListener(this);
        mCalendarToButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        mFormatLabel = new JLabel("YYYYMMDD");
        mFormatLabel.setFont(new Font("Helvetica", Font.ITALIC,12));
        
        mDateFilterPanel.add(mFromLabel,   ParagraphLayout.NEW_PARAGRAPH);
        mDateFilterPanel.add(mFromTextField);
        mDateFilterPanel.add(mCalendarFromButton);
        mDateFilterPanel.add(mToLabel,    ParagraphLayout.NEW_PARAGRAPH);
        mDateFilterPanel.add(mToTextField);
        mDateFilterPanel.add(mCalendarToButton);
        mDateFilterPanel.add(mFormatLabel, ParagraphLayout.NEW_LINE);
        
        // This fills From: and To: for the initially selected option ("All dates", the first
        // entry), replacing the new Date() values set above.
        updateFromToDateFilters();
    }
    
    /**
     * This function will handle the action events triggered by the user while
     * using the advanced view. The code only handles three <code>JComponents
     * </code>:
     * <ul>
     *   <li>{@link #mDateFilterComboBox mDateFilterComboBox} -
     *       <code>JComboBox</code> where the user selects a date selection
     *       option</li>
     *   <li>{@link #mCalendarFromButton mCalendarFromButton} -
     *       <code>JButton</code> that will allow to directly select the
     *       From: date via a {@link CalendarPicker CalendarPicker}
     *       widget</li>
     *   <li>{@link #mCalendarToButton mCalendarToButton} -
     *       <code>JButton</code> that will allow to directly select the
     *       To: date via a {@link CalendarPicker CalendarPicker}
     *       widget</li>
     * </ul>
     * The action taken when the <code>mDateFilterComboBox</code> is selected
     * is to call the
     * {@link #updateFromToDateFilters() updateFromToDateFilters} method. If one of the
     * buttons is clicked, the respective date text-box is updated by a
     * <code>CalendarPicker</code> window via a call to the
     * {@link #updateDateField(JButton, JFormattedTextField) updateDateField
     * method}.
     *
     * @param actionEvent the <code>ActionEvent</code> received
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // The checks are separate ifs rather than else-ifs; each source matches at most one
        // branch.
        if(actionEvent.getSource() == mDateFilterComboBox)
        {
            updateFromToDateFilters();
        }
        
        if (actionEvent.getSource() == mCalendarFromButton)
        {
            updateDateField(mCalendarFromButton,mFromTextField);
        }
        
        if (actionEvent.getSource() == mCalendarToButton)
        {
            updateDateField(mCalendarToButton,mToTextField);
        }
    }
    
    /**
     * Converts a String to a {@link java.util.Date Date} object. It does so
     * using the <code>DATE_FORMAT</code> field, which always reflects exactly what
     * the user sees in the To: and From: date fields of the GUI.<br>
     * Important Notes:
     * <ul>
     *   <li>This method assumes the string can be converted to a
     *       <code>Date</code>. In the event that the string cannot be converted,
     *       the exception is reported and null is returned.
     *   <li>In the event that the string is blank, the method gracefully
     *       returns null.
     * </ul>
     *
     * @param dateString String the contains the data to convert. If the string
     *   is blank, null is returned.
     * @return a valid <code>Date</code> object or null if dateString is blank
     *   or cannot be parsed.
     */
    private Date getDate(String dateString)
    {
        if (StringCheck.isStringBlank(dateString))
        {
            return null;
        }
        try
        {
            // Parsing is lenient by default in SimpleDateFormat, so an out-of-range value such as
            // 20241332 rolls over into a later date instead of failing.
            return DATE_FORMAT.parse(dateString);
        }
        catch(java.text.ParseException exception)
        {
            DebugManager.getDefault().printException("unexpected exception",
                                                     exception);
            return null;
        }
    }
    
    /**
     * Both To: and From: date text-box are updated by the calendar picker via
     * a button on the right of each text-box. Since both text-box are
     * updated identically, their handling is all done by this method. The
     * method first updates the Date field directly via a
     * {@link CalendarPicker CalendarPicker} widget. If the given text is
     * different than that originally present, the date selection option is
     * auto-changed to custom.
     * The date used in the <code>CalendarPicker</code> picker is determined from
     * the input text if parsing of the <code>JFormattedTextField</code> text
     * field is possible, otherwise, the current date is used as default.
     *
     * @param buttonClicked button which was clicked which will display the
     *   date picker (must be the calendar button of To: date or From: date).
     * @param textField text field which is to be updated by the date picker
     *   (must be the To: date or From: date box).
     */
    private void updateDateField(JButton buttonClicked, JFormattedTextField textField)
    {
        Date currentDate;
        // The text before the picker opens is kept so any change can be detected after the picker
        // closes.
        String originalText = textField.getText();
        currentDate = getDate(textField.getText());
        
        if (currentDate == null)
        {
            // When the field is empty or unparsable the picker opens on today.
            currentDate = new Date();
        }
        CalendarPicker picker = new CalendarPicker(mFrame, textField, currentDate);
        Point p = buttonClicked.getLocation();
        SwingUtilities.convertPointToScreen(p, buttonClicked);
        // The picker is placed 100 pixels left of and 125 pixels above the button's screen
        // position.
        picker.setLocation(new Point((int)p.getX() - 100, (int)p.getY() - 125));
        picker.setVisible(true);
        // The comparison after setVisible only sees the picked date if the picker is modal and
        // blocks until closed; the combo box then switches to "Custom" only when the text really
        // changed.
        if (!originalText.equals(textField.getText()))
        {
            changeToCustomDate();
        }
    }
    
    /**
     * This function will auto-update the {@link #mToTextField mToTextField}
     * and {@link #mFromTextField mFromTextField} based on the
     * value of the date range selection done via the
     * {@link #mDateFilterComboBox mDateFilterComboBox}. The "Custom" option
     * leaves both fields unchanged.
     * <p>
     * If the user selects the "Today" date range, both the From: and To: dates
     * are set to the current date.
     * If the user selects the "Yesterday" date range, both the From: and To:
     * dates are set to one day ago from the current date.
     * If the user selects the "Last 2 days" date range, the From: date is set
     * to one day ago from the current date while the To: date is set to
     * today's date.
     * If the user selects the "Last 7 days" date range, the From: date is set
     * to six days ago from the current date while the To: date is set to
     * today's date.
     * If the user selects the "Last 31 days" date range, the From: date is set
     * to thirty days ago from the current date while the To: date is set to
     * today's date.
     * If the user selects the "All dates" date range, the From: date is set to
     * null while the To: date is set to today's date.
     */
    private void updateFromToDateFilters()
    {
        // The switch has no case for -2, so "Custom" leaves both fields as they are.
        int len = getDateFilterCode(mDateFilterComboBox.getSelectedItem());
        //Get the current date
        GregorianCalendar fromDate = new GregorianCalendar();
        GregorianCalendar toDate = new GregorianCalendar();
        // Both calendars start at the current time, and each case sets them before any display, so
        // the times of day match the time of the call.
        switch (len)
        {
            case -1:
            {
                // A null From: with To: set to today stands for an unbounded start.
                mFromTextField.setValue(null);
                mToTextField.setValue(toDate.getTime());
                break;
            }
            case 0:
            {
                // Both fields are 'today'
                mFromTextField.setValue(fromDate.getTime());
                mToTextField.setValue(toDate.getTime());
                break;
            }
            // For "Yesterday" both ends move back one day, so the range is a single date.
            case 1:
            {
                // Decrement the calendar instance by one day
                fromDate.add(Calendar.DAY_OF_YEAR, -1);
                mFromTextField.setValue(fromDate.getTime());
                
                // Decrement the calendar instance by one day
                toDate.add(Calendar.DAY_OF_YEAR, -1);
                // Set Field for to date
                mToTextField.setValue(toDate.getTime());                
                break;
            }
            // For "Last 2 days" only From: moves back one day, giving yesterday and today.
            case 2:
            {
                // Decrement the From calendar by one day
                fromDate.add(Calendar.DAY_OF_YEAR, -1);
                mFromTextField.setValue(fromDate.getTime());
                mToTextField.setValue(toDate.getTime());
                break;
            }
            case 7:
            {
                // Decrement the From calendar by six days
                fromDate.add(Calendar.DAY_OF_YEAR, -6);
                mFromTextField.setValue(fromDate.getTime());
                mToTextField.setValue(toDate.getTime());
                break;
            }
            case 31:
            {
                // Decrement the From calendar by thirty days
                fromDate.add(Calendar.DAY_OF_YEAR, -30);
                mFromTextField.setValue(fromDate.getTime());
                mToTextField.setValue(toDate.getTime());
                break;
            }
        }
    }
    
    /**
     * Filter out search when "Custom" date is selected and either the from
     * date is not set or the from date is after the to date.
     * 
     * @return true if search should perform it.
     */
    protected boolean verifySearchOptions()
    {
        // Preset ranges are always accepted; only "Custom" is checked.
        if (getDateFilterCode((String)mDateFilterComboBox.getSelectedItem()) != -2)
        {
            return true;
        }
        
        // commitEdit copies the typed text into the field values; if the text cannot be parsed,
        // the previous value is kept and checked below.
        try
        {
            mToTextField.commitEdit();
            mFromTextField.commitEdit();
        }
        catch(ParseException e)
        {
        }
        Date fromDate = (Date)mFromTextField.getValue();
        Date toDate = (Date)mToTextField.getValue();
        // A custom search needs a From: date, but To: may be empty because getSearchSpecification
        // fills it with today.
        if (fromDate == null)
        {
            MultiMonitorOptionDialog.showMessageDialog(mFrame,
                "Please enter the From: date for custom searches.", 
                "Patient Search", 
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (toDate != null)
        {
            // A From: equal to To: is allowed; only a To: earlier than From: is rejected.
            if (toDate.compareTo(fromDate) < 0)
            {
                MultiMonitorOptionDialog.showMessageDialog(mFrame, 
                    "The From: date cannot be after the To: date.", 
                    "Patient Search", 
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Obtains the filter time code associated with any selection under the
     * {@link #mAdvancedDateFilterOptions mAdvancedDateFilterOptions}. The code
     * represents the number of days before the current day that the From: date
     * should be. However, there are 3 possible exceptions:
     * <ul>
     *   <li>A code of -1 means that all dates are permitted in search.</li>
     *   <li>A code of 0 means that the From: date should be equal to the
     *       present day date. </li>
     *   <li>A code of -2 means that the From: and To: dates should be
     *       taken directly from their respective text fields</li>
     * </ul>
     * In the event that an invalid option is provided, the method throws an
     * <code>IllegalArgumentException</code>
     *
     * @param item type of date to search under. Must be a valid type for the
     *   {@link #mDateFilterComboBox mDateFilterComboBox}.
     * @return Code that indicate to the search engine what type of date range
     *   to search under.
     *
     */
    private int getDateFilterCode(Object item)
    {
        if (mAdvancedDateFilterOptions.containsKey(item))
        {
            // Values in the map are always Integers, so the cast cannot fail.
            return ((Integer)mAdvancedDateFilterOptions.get(item)).intValue();
        }
        // Only labels from mAdvancedDateFilterOptions are accepted; any other item, including
        // null, throws.
        throw new IllegalArgumentException(item + " is not part of date filter code");
    }
    
    /**
     * Returns a {@link SearchSpecification SearchSpecification}
     * filled with the most recent search criteria yielded by the search view.
     * <p>
     * In order to get the criteria, the method first creates a new
     * <code>SearchSpecification</code> object. From all the check-boxes in the
     * {@link #mModalityPanel mModalityPanel}, it adds only the ones that are
     * selected. The search fields, the DICOM source option and the site code
     * are then applied.
     * For date range, if the current date filter code is not "-2" (reserved for
     * custom), it directly loads the appropriate number of days to include. If
     * the date filter code is "-2", both To: and From: date are taken
     * directly from their respective text box. If the To: date is null,
     * however, it is automatically set to the current date.
     *
     * @return search specification filled with the appropriate values for the searches.
     */
    public SearchSpecification getSearchSpecification()
    {
        SearchSpecification specification = new SearchSpecification();
        
        List checkBoxes = mModalityPanel.getCheckBoxes();
        // Only the text of selected check boxes is sent as a modality, so the check box label must
        // be the modality name.
        for(int i = 0; i < checkBoxes.size(); i++)
        {
            JCheckBox checkBox = (JCheckBox)checkBoxes.get(i);
            if(checkBox.isSelected())
            {
                String modalityName = checkBox.getText();
                specification.addModality(modalityName);
            }
        }
        specification = updateSearchSpecificationWithSearchFields(specification);
        
        if (mPatientSearchPane.getSession().getSiteConfiguration().isDicomSearchAvailable())
        {
            // The check box is built only when the site configuration enables DICOM search, and it
            // can be null if that setting changed after the panel was built.
            if (mSearchExternalPacs != null)
            {
                specification.setSearchDicomSource(mSearchExternalPacs.isSelected());
            }
        }
        
        if (mPatientSearchPane.getSession().useSiteCodes())
        {
            // The combo box exists only when site codes are used, which is the same condition
            // tested here.
            String siteCode = (String)mSiteFilterComboBox.getSelectedItem();
            if (siteCode.equals("All"))
            {
                // An empty site code replaces "All" so the search is not limited to one site.
                siteCode = "";
            }
            
            specification.setSiteCode(siteCode);
        }
        
        int dateSelection = getDateFilterCode((String)mDateFilterComboBox.getSelectedItem());
        if (dateSelection == -2)
        {
            // Date selection is custom
            specification.setDateSelection(-2);
            // The stored field values are read without commitEdit, so text the user has not
            // committed is not included.
            Date fromDate = (Date)mFromTextField.getValue();
            Date toDate = (Date)mToTextField.getValue();
            
            // If no date is specified for To:, uses the current date.
            if (toDate == null)
            {
                specification.setFromDate(fromDate);
                // A missing To: is set to now and written back into the field, so the screen shows
                // the date that was searched.
                GregorianCalendar toCalendar = new GregorianCalendar();
                mToTextField.setValue(toCalendar.getTime());
                specification.setToDate(toCalendar.getTime());
            }
            else
            {
                specification.setFromDate(fromDate);
                specification.setToDate(toDate);
            }
        }
        else
        {
            // Search specification needs to know what date filter was selected.
            specification.setDateSelection(dateSelection);
        }
        return specification;
    }
    
    /**
     * Updates the date selection to custom. This method is called to show the
     * end user that From Date and/or To Date are used in the search.
     */
    private void changeToCustomDate()
    {
        // "Custom" is assumed to be the last combo box entry.
        final int index = mDateFilterComboBox.getItemCount() - 1;
        // Skipping when the entry is already selected avoids an action event that would run
        // updateFromToDateFilters again on each keystroke.
        if (mDateFilterComboBox.getSelectedIndex() == index)
        {
            return;
        }
        mDateFilterComboBox.setSelectedIndex(index);
    }
    
    /**
     * Only keyTyped is used, so arrow keys and other non-character keys do not switch to "Custom".
     */
    private class DateFieldChangeListener implements KeyListener
    {
        public void keyPressed(KeyEvent keyEvent)
        {
        }
        
        public void keyReleased(KeyEvent keyEvent)
        {
        }
        
        public void keyTyped(KeyEvent keyEvent)
        {
            changeToCustomDate();
        }
    }
}
