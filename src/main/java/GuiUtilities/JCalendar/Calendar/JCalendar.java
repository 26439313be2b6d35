/*
 * Shows a month as a grid of day buttons, with buttons that step by a month or a year, and keeps
 * the chosen day in one Calendar. The step buttons change that Calendar and rebuild the grid,
 * while a day button only sets the day of month. getCalendar returns a copy of the result, and
 * setCalendar replaces the Calendar and rebuilds the grid.
 */
package GuiUtilities.JCalendar.Calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

/**
 * A month calendar to pick a day: buttons step to the previous and next
 * month and year, and the days of the month are shown as a grid of buttons,
 * weeks starting on the day given.
 */
public class JCalendar extends JPanel
{
  /**
   * Must be a Calendar day constant from 1 to 7; the header and blank-cell arithmetic in
   * rebuildDays depends on it.
   */
  private final int mFirstDayOfWeek;
  private Calendar mCalendar = Calendar.getInstance();
  private final JLabel mMonthLabel = new JLabel("", SwingConstants.CENTER);
  private final JPanel mDayPanel = new JPanel(new GridLayout(0, 7, 1, 1));

  /**
   * @param firstDayOfWeek the day the weeks start on, as Calendar.SUNDAY (1) or Calendar.MONDAY (2)
   */
  public JCalendar(int firstDayOfWeek)
  {
    super(new BorderLayout());
    mFirstDayOfWeek = firstDayOfWeek;
    mCalendar.setFirstDayOfWeek(firstDayOfWeek);

    JPanel navigation = new JPanel(new BorderLayout());
    JPanel back = new JPanel(new GridLayout(1, 2));
    back.add(createStepButton("<<", Calendar.YEAR, -1));
    back.add(createStepButton("<", Calendar.MONTH, -1));
    JPanel forward = new JPanel(new GridLayout(1, 2));
    forward.add(createStepButton(">", Calendar.MONTH, 1));
    forward.add(createStepButton(">>", Calendar.YEAR, 1));
    navigation.add(back, BorderLayout.WEST);
    navigation.add(mMonthLabel, BorderLayout.CENTER);
    navigation.add(forward, BorderLayout.EAST);

    add(navigation, BorderLayout.NORTH);
    add(mDayPanel, BorderLayout.CENTER);
    rebuildDays();
  }

  private JButton createStepButton(String text, final int field, final int amount)
  {
    JButton button = new JButton(text);
    button.setMargin(new Insets(1, 2, 1, 2));
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Calendar.add keeps the day within the new month, so 31 January plus one month becomes
        // the last day of February.
        mCalendar.add(field, amount);
        rebuildDays();
      }
    });
    return button;
  }

  /**
   * Returns a copy of the calendar set to the chosen day.
   */
  public Calendar getCalendar()
  {
    return (Calendar) mCalendar.clone();
  }

  /**
   * Shows the month of the given day and selects that day.
   */
  public void setCalendar(Calendar calendar)
  {
    mCalendar = (Calendar) calendar.clone();
    // The copy is reset to this panel's first day of week, which the caller's calendar may not
    // share.
    mCalendar.setFirstDayOfWeek(mFirstDayOfWeek);
    rebuildDays();
  }

  private void rebuildDays()
  {
    mMonthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(mCalendar.getTime()));
    mDayPanel.removeAll();

    String[] dayNames = new DateFormatSymbols().getShortWeekdays();
    for (int i = 0; i < 7; i++)
    {
      // Maps column i to a Calendar weekday. With weeks starting on Monday (2), i = 0 gives 2 and
      // i = 6 gives (1 + 6) % 7 + 1 = 1, which is Sunday.
      int day = (mFirstDayOfWeek - 1 + i) % 7 + 1;
      JLabel label = new JLabel(dayNames[day], SwingConstants.CENTER);
      label.setForeground(day == Calendar.SUNDAY ? Color.RED : Color.DARK_GRAY);
      mDayPanel.add(label);
    }

    Calendar first = (Calendar) mCalendar.clone();
    first.set(Calendar.DAY_OF_MONTH, 1);
    // Counts the empty cells before day 1. If the 1st is a Wednesday (4) and weeks start on Monday
    // (2), (4 - 2 + 7) % 7 = 2 blanks; the + 7 keeps the result from going negative.
    int blanks = (first.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
    for (int i = 0; i < blanks; i++)
    {
      mDayPanel.add(new JLabel());
    }

    // The group keeps one day selected. Clicking a day sets only the day of month and does not
    // rebuild the grid.
    ButtonGroup group = new ButtonGroup();
    int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    int selectedDay = mCalendar.get(Calendar.DAY_OF_MONTH);
    for (int d = 1; d <= days; d++)
    {
      final int day = d;
      JToggleButton button = new JToggleButton(Integer.toString(d), d == selectedDay);
      button.setMargin(new Insets(1, 1, 1, 1));
      button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          mCalendar.set(Calendar.DAY_OF_MONTH, day);
        }
      });
      group.add(button);
      mDayPanel.add(button);
    }
    // Needed because components were removed and added on a panel that may already be on screen.
    mDayPanel.revalidate();
    mDayPanel.repaint();
  }
}
