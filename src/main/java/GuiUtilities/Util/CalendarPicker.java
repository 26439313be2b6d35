/*
 * Shows a modal dialog in which the user picks a date on a calendar that opens at the date given.
 * The constructor builds the calendar in the center and an Ok/Cancel row at the bottom, then sets
 * the calendar's starting date. Ok writes the chosen date into the formatted text field passed in
 * and closes the dialog; Cancel closes it and leaves the field unchanged.
 */
package GuiUtilities.Util;

import GuiUtilities.JCalendar.Calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** The calendar picker pops up as a dialog window and allows the user to select a date from
    a calendar. The calendar initially shows the given date.
*/
public class CalendarPicker extends EnhancedDialog implements ActionListener
{
  private JCalendar mCalendar;
  private JFormattedTextField mDateField;  
  private JButton mOkButton;
  private JButton mCancelButton;

  public CalendarPicker(Frame parent, JFormattedTextField dateField, Date currentDate)
  {
    super(parent, "Calendar", true);
    
    // The field is only written when Ok is pressed, through setValue, so it must accept a Date
    // value.
    mDateField = dateField;

    JPanel main = new JPanel(new BorderLayout());

    createCalendarPane(main);
    createControlPane(main);
    setContentPane(main);
    // This must follow createCalendarPane, which creates mCalendar.
    setCalendar(currentDate);
    pack();
  }  
  
  private void setCalendar(Date currentDate)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(currentDate);
    mCalendar.setCalendar(calendar);
  }
  
  private void createCalendarPane(JPanel main) 
  {    
	mCalendar = new JCalendar(2);
	
    main.add("Center", mCalendar);
  }

  public void createControlPane(JPanel main) 
  {
    Box box = new Box(BoxLayout.X_AXIS);
    box.setBorder(new EmptyBorder(8, 8, 8, 8));

    box.add(Box.createGlue());

    mOkButton = new JButton("Ok");
    mOkButton.addActionListener(this);
    // Making Ok the default button lets the Enter key accept the date.
    getRootPane().setDefaultButton(mOkButton);
    mCancelButton = new JButton("Cancel");
    mCancelButton.addActionListener(this);
 

    box.add(mOkButton);
    box.add(Box.createGlue());
    box.add(mCancelButton);
    box.add(Box.createGlue());

    main.add("South", box);
  }

  public void actionPerformed(ActionEvent event) 
  {
    // Any source other than the Ok button, which here can only be Cancel, closes the dialog
    // without writing the date.
    if(event.getSource() == mOkButton) {
      ok();
    } else {
      cancel();
    }
  }

  public void ok() 
  {
	// The calendar's current time becomes the field's value, so the time-of-day part is whatever
	// the calendar holds.
	Calendar calendar = mCalendar.getCalendar();
  	Date date = calendar.getTime();
  	mDateField.setValue(date); 
  	
    dispose();
  }

  public void cancel() 
  {
    dispose();
  } 
}
