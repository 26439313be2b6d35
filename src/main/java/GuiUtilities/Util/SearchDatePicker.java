package GuiUtilities.Util;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Chooses the date range of a search: all dates, a number of days back from
 * today, or a custom range typed as yyyy-MM-dd.
 */
public class SearchDatePicker extends JPanel
{
	/**
	 * A choice of the picker: the number of days back from today that the range starts,
	 * or ALL (no limit) or CUSTOM (the dates typed).
	 */
	public static final class DateChoice
	{
		/**
		 * Both markers are negative, so they cannot be confused with a real count of days back.
		 */
		private static final int ALL = -1;
		private static final int CUSTOM = -2;

		private final String mLabel;
		private final int mDaysBack;
		/** days back the range ends: 1 for yesterday only, else 0 (today) */
		private final int mEndDaysBack;

		private DateChoice(String label, int daysBack, int endDaysBack)
		{
			mLabel = label;
			mDaysBack = daysBack;
			mEndDaysBack = endDaysBack;
		}

		public String toString()
		{
			return mLabel;
		}
	}

	public static final DateChoice ALL_DATES = new DateChoice("All dates", DateChoice.ALL, 0);
	public static final DateChoice TODAY = new DateChoice("Today", 0, 0);
	public static final DateChoice YESTERDAY = new DateChoice("Yesterday", 1, 1);
	/**
	 * Starts one day back and ends today: yesterday and today. LAST_7_DAYS likewise starts 6 days
	 * back, so with today it covers 7 days.
	 */
	public static final DateChoice LAST_2_DAYS = new DateChoice("Last 2 days", 1, 0);
	public static final DateChoice LAST_7_DAYS = new DateChoice("Last 7 days", 6, 0);
	public static final DateChoice LAST_31_DAYS = new DateChoice("Last 31 days", 30, 0);
	public static final DateChoice CUSTOM = new DateChoice("Custom range", DateChoice.CUSTOM, 0);

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private final JComboBox mChoiceBox = new JComboBox(new Object[] {
		ALL_DATES, TODAY, YESTERDAY, LAST_2_DAYS, LAST_7_DAYS, LAST_31_DAYS, CUSTOM });
	private final JTextField mFromField = new JTextField(8);
	private final JTextField mToField = new JTextField(8);

	public SearchDatePicker()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createTitledBorder("Date"));
		mChoiceBox.setAlignmentX(LEFT_ALIGNMENT);
		add(mChoiceBox);
		add(Box.createVerticalStrut(5));
		add(createRangeRow("From:", mFromField));
		add(createRangeRow("To:", mToField));
		mChoiceBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// The item listener also fires DESELECTED for the item left; only the new
				// selection updates the fields.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					updateFields();
				}
			}
		});
		// The fields show the first item, ALL_DATES, from the start, which leaves them empty.
		updateFields();
	}

	private JPanel createRangeRow(String label, JTextField field)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		JLabel rowLabel = new JLabel(label);
		rowLabel.setPreferredSize(new java.awt.Dimension(40, rowLabel.getPreferredSize().height));
		row.add(rowLabel);
		row.add(field);
		row.setAlignmentX(LEFT_ALIGNMENT);
		return row;
	}

	/**
	 * Selects the given choice, one of the constants of this class.
	 */
	public void setDate(DateChoice choice)
	{
		mChoiceBox.setSelectedItem(choice);
		// Calling updateFields directly also refreshes the fields when the choice was already
		// selected. In that case the combo box fires no SELECTED event.
		updateFields();
	}

	/**
	 * Returns the first and last day of the range chosen; an open end is null, so ALL_DATES
	 * gives two nulls. A custom date that cannot be read is taken as open.
	 */
	public Date[] getDates()
	{
		DateChoice choice = (DateChoice) mChoiceBox.getSelectedItem();
		if (choice == CUSTOM)
		{
			return new Date[] { parse(mFromField.getText()), parse(mToField.getText()) };
		}
		if (choice.mDaysBack == DateChoice.ALL)
		{
			return new Date[] { null, null };
		}
		// Both ends are midnight of their day. For YESTERDAY both are midnight one day back.
		return new Date[] { daysBack(choice.mDaysBack), daysBack(choice.mEndDaysBack) };
	}

	private static Date daysBack(int days)
	{
		Calendar day = Calendar.getInstance();
		// Only the time of day is cleared. The date stays today's in the default time zone.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Calendar carries across month and year ends, so 30 days back from early in a month lands
		// in the month before.
		day.add(Calendar.DAY_OF_MONTH, -days);
		return day.getTime();
	}

	private static Date parse(String text)
	{
		// A new format is made for each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Strict parsing rejects a day that does not exist in its month instead of rolling it into
		// the next month.
		format.setLenient(false);
		try
		{
			// Blank text gives null, an open end, rather than a parse error.
			return text.trim().length() == 0 ? null : format.parse(text.trim());
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * The fields show the range of the choice and can be edited only for a custom range.
	 */
	private void updateFields()
	{
		DateChoice choice = (DateChoice) mChoiceBox.getSelectedItem();
		boolean custom = choice == CUSTOM;
		// The fields are editable only for CUSTOM. Text typed for a custom range is kept when the
		// range is chosen again.
		mFromField.setEnabled(custom);
		mToField.setEnabled(custom);
		if (!custom)
		{
			// For a non-custom choice getDates does not read the fields, so filling them from it
			// cannot loop.
			Date[] dates = getDates();
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			mFromField.setText(dates[0] == null ? "" : format.format(dates[0]));
			mToField.setText(dates[1] == null ? "" : format.format(dates[1]));
		}
	}
}
