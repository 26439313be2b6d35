/*
 * Lays out one left-aligned row of bold labels, each followed by a plain value label, for the
 * patient's name, id, birth date and sex, filled once from the Patient at construction.
 */
package DrariNix.Gui;

import GartaTro.Patient;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The line above the list of orders that names the patient: name, id, birth date and sex.
 */
public class PatientDemographicsPane extends JPanel
{
	private static final Font LABEL_FONT = new Font("Helvetica", Font.BOLD, 12);
	private static final Font VALUE_FONT = new Font("Helvetica", Font.PLAIN, 12);

	private final JLabel mNameLabel = new JLabel();
	private final JLabel mIdLabel = new JLabel();
	private final JLabel mBirthDateLabel = new JLabel();
	private final JLabel mSexLabel = new JLabel();

	public PatientDemographicsPane(Patient patient)
	{
		// The gaps are 6 pixels across and 4 pixels down between the labels.
		super(new FlowLayout(FlowLayout.LEFT, 6, 4));
		addField("Patient:", mNameLabel);
		addField("ID:", mIdLabel);
		addField("DOB:", mBirthDateLabel);
		addField("Sex:", mSexLabel);
		// A null text field shows as an empty label; the birth date is formatted by ReportViewer
		// instead.
		mNameLabel.setText(textOf(patient.getName()));
		mIdLabel.setText(textOf(patient.getId()));
		mBirthDateLabel.setText(ReportViewer.formatPatientBirthDate(patient));
		mSexLabel.setText(textOf(patient.getSex()));
	}

	private void addField(String label, JLabel valueLabel)
	{
		JLabel title = new JLabel(label);
		title.setFont(LABEL_FONT);
		valueLabel.setFont(VALUE_FONT);
		add(title);
		add(valueLabel);
	}

	private static String textOf(String value)
	{
		return value == null ? "" : value;
	}
}
