package GuiUtilities.Util;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Gui for displaying a set of search criteria. A search criteria is an attribute, an
 * operator and a value. For example: "snum Equal ABC". The gui allows users to
 * specify a number of search criteria. They can also specify how many rows should
 * be displayed. {@link RowValue}s specify the values of each row. A
 * key assumption by this class is that
 * Value fields are recyclable. The value field is made once and then swapped out
 * on demand -- so the value can be taken out of one value field and out into another.
 *
 */
public class SearchCriteriaPanel extends AbstractCriteriaPanel
	implements PropertyChangeListener
{
public
	SearchCriteriaPanel(final List definitions, final List initialRows,
		ValueFieldFactory valueFieldFactory)
{
	// Copied and made read-only so later changes to the caller's list cannot change row limits.
	mCriterionDefinitions = Collections.unmodifiableList(new ArrayList(definitions));
	mValueFieldFactory = valueFieldFactory;
	initGui(initialRows);
}

static final String PROPERTIES_ROWS = "rows";
/**
 * Sets all the text to be blank.
 */
public void
reset()
{
	RowValue[] values = getRows();
	for (int i = 0; i < values.length; i++)
	{
		RowValue v = values[i];
		// Keeps attribute and operator; only the value is blanked.
		values[i] = new RowValue(v.getAttribute(), v.getOperator(), "");
	}
	setRows(Arrays.asList(values));
}
private void
setRowValues(final List rows)
{
	// Update the values of the existing rows.
	for (int i = 0; i < rows.size() && i < mAttributeOperatorValuePanel.getComponentCount(); i++)
	{
		RowValue rv = (RowValue)rows.get(i);
		AttributeOperatorValueGui winner = mAttributeOperatorValuePanel.get(i);
		winner.updateGui(rv.getAttribute(), rv.getOperator(), rv.getValue());
	}
}

/**
 * Sets the rows shown to the List <code>rows</code>. The number of rows is also
 * automatically adjusted so that it matches the number of rows passed in.
 *
 * @throws java.lang.IllegalStateException When rows is empty or has more rows than
 * there are definitions.
 */
public void
setRows(List rows)
{
	// Row count must be between 1 and the number of definitions, since each row takes a distinct
	// attribute.
	if (rows.size() < 1 || rows.size() > mCriterionDefinitions.size())
		throw new IllegalStateException("Can set rows to more than number of possible " +
			"rows or less than 1. tried to set rows to: " + rows.size());
	int numberOfRowsToChange = rows.size() - mAttributeOperatorValuePanel.getNumberOfRows();
	if (rows.size() != mAttributeOperatorValuePanel.getNumberOfRows())
	{	// Have to add or removeRow rows.
		boolean add = rows.size() > mAttributeOperatorValuePanel.getNumberOfRows();
		int occurances = (numberOfRowsToChange < 0) ? -numberOfRowsToChange:numberOfRowsToChange;
		for (int i = 0; i < occurances; i++)
		{
			if (add)
				addRow();
			else
				removeRow();
		}
	}
	setRowValues(rows);
}
private void
initGui(List rows)
{
	mMoreButton = new JButton("More Fields");
	mLessButton = new JButton("Fewer Fields");
	mAttributeOperatorValuePanel = new AttributeOperatorValuePanel();

	// Empty input starts with two rows, capped by the number of definitions.
	int initialNumberOfRows = (rows.size() == 0) ? 2:rows.size();
	// Add a made up SearchCriteriaRowGui based on selected Definitions.
	for (int i = 0; i < Math.min(mCriterionDefinitions.size(), initialNumberOfRows); i++)
		addRow();
	// Initialize GUI.
	setRowValues(rows);

	setLayout(new GridBagLayout());

	GridBagBuilder builder = new GridBagBuilder().setFill(
		GridBagConstraints.BOTH,
                   				1.0,
                   				0);

	// Entry fields.
	add(mAttributeOperatorValuePanel, builder.setLocation(0, 0).getConstraints());
	// Glue to stop all the fields from spreading out.
	add(Box.createGlue(), builder.setLocation(0, 1).setFill(
		GridBagConstraints.BOTH,	1.0, 1.0).getConstraints());

	// [More fields] [Less fields]
	JPanel morelessPanel = new JPanel();
	morelessPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	mMoreButton.addActionListener(new ActionListener()
	{
		public void
		actionPerformed(ActionEvent e)
		{
			addRow();
		}
	});
	morelessPanel.add(mMoreButton);
	morelessPanel.add(Box.createHorizontalStrut(5));
	mLessButton.addActionListener(new ActionListener()
	{
		public void
		actionPerformed(ActionEvent e)
		{
			removeRow();
		}
	});
	morelessPanel.add(mLessButton);

	add(morelessPanel, builder.setLocation(0, 2)
	.setInsets(5, 0, 0, 0)
	.getConstraints());

	// Buttons must match the row count set above.
	checkButtonsEnable();
}

/**
 * Adds a row to this panel.
 */
private void
addRow()
{
	// Each row needs its own attribute, so rows cannot outnumber definitions.
	if (mAttributeOperatorValuePanel.getNumberOfRows() >= mCriterionDefinitions.size())
		// Cannot have more rows than definitions.
		return;
	// Add new gui
	ExclusiveAttributeOperatorValue aov = new ExclusiveAttributeOperatorValue(mCriterionDefinitions, mValueFieldFactory);
	aov.addPropertyChangeListener(this);

	mAttributeOperatorValuePanel.addRow(aov);
	// Set gui
	SearchCriterionDefinition def = (SearchCriterionDefinition)mCriterionDefinitions.get(0);
	// New rows start on the first definition; refreshSelectedItems then moves it off any attribute
	// already in use.
	aov.updateGui(def.getAttribute(), def.getOperatorList(), "");

	refreshSelectedItems();
	checkButtonsEnable();
	fireRowsChanged();
}
/**
 * Removes a row from this panel.
 */
private void
removeRow()
{
	// At least one row is always kept.
	if (mAttributeOperatorValuePanel.getNumberOfRows() <= 1)
		// Cannot have less the 1 search criteria row.
		return;

	mAttributeOperatorValuePanel.removeRow();

	refreshSelectedItems();
	checkButtonsEnable();
	fireRowsChanged();
}
private void
fireRowsChanged()
{
	// Old value is null so the event always fires, even if rows look unchanged.
	firePropertyChange(PROPERTIES_ROWS, null, getRows());
}
private void
checkButtonsEnable()
{
	mMoreButton.setEnabled(mAttributeOperatorValuePanel.getNumberOfRows() < mCriterionDefinitions.size());
	mLessButton.setEnabled(mAttributeOperatorValuePanel.getNumberOfRows() > 1);
}
/**
 * Refreshes the SearchCriteria components so that in a SearchCriteria row you cannot
 * select an attribute that has already been selected in another row.
 *
 */
private void
refreshSelectedItems()
{
	refreshSelectedItems(null);
}
private void
refreshSelectedItems(ExclusiveAttributeOperatorValue changed)
{
	List stillNotAttachedToAttributes = getAllAttibuteNames();
	// Reserve the attribute of the row being changed so that other rows
	// give way to it.
	if (changed != null)
		stillNotAttachedToAttributes.remove(changed.getAttributeValue());

	for (int i = 0; i < mAttributeOperatorValuePanel.getNumberOfRows(); i++)
	{
		AttributeOperatorValueGui comp = mAttributeOperatorValuePanel.get(i);
		if (comp != changed)
		{
			if (!stillNotAttachedToAttributes.contains(comp.getAttributeValue()))
			{	// Select an item. It doesn't matter what it is. Once everything
				// is selected it will be what it needs to be.
				comp.updateGui(stillNotAttachedToAttributes.get(0), "", "");
			}
			stillNotAttachedToAttributes.remove(comp.getAttributeValue());
		}
	}
}
private List
getAllAttibuteNames()
{
	List allAttibuteNames = new ArrayList(mCriterionDefinitions.size());
	Iterator scdefs = mCriterionDefinitions.iterator();
	while (scdefs.hasNext())
	{	// Fill the list allAttibuteNames with all the possible attribute names.
		SearchCriterionDefinition scdef = (SearchCriterionDefinition)scdefs.next();
		allAttibuteNames.add(scdef.getAttribute());
	}
	return allAttibuteNames;
}
/**
 * Make it so that adding this panel to a parent makes it so that you cannot set
 * the attribute of field to one that has already been selected.
 */
private class
ExclusiveAttributeOperatorValue extends
	AttributeOperatorValueGui.EnhancedAttributeOperatorValueComboBox
{
	public
	ExclusiveAttributeOperatorValue(List definition, ValueFieldFactory factory)
	{
		super(definition, factory);
		mAttributeComboBox.addItemListener(new ItemListener()
		{
			public void
			itemStateChanged(ItemEvent e)
			{
				// Runs on deselect too, so other rows are reconciled before the selection event
				// fires.
				refreshSelectedItems(ExclusiveAttributeOperatorValue.this);
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					fireRowsChanged();
					updateValueField();
				}
			}
		});
		mOperatorComboBox.addItemListener(new ItemListener()
		{
			public void
			itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					fireRowsChanged();
				}
			}
		});
	}
}
/**
 * Returns the rows shown by this panel.
 */
public RowValue[]
getRows()
{
	RowValue[] rows = new RowValue[mAttributeOperatorValuePanel.getNumberOfRows()];
	for (int i = 0; i < rows.length; i++)
	{
		AttributeOperatorValueGui aov = mAttributeOperatorValuePanel.get(i);
		rows[i] = new RowValue(aov.getAttributeValue(), aov.getOperatorValue(), aov.getValue());
	}
	return rows;
}

public void
propertyChange(PropertyChangeEvent evt)
{	// Update ValueField, where a new one is selected.
	// Only value field swaps are handled; the old component is replaced in place so the entered
	// value moves with the recycled field.
	if (!"valueField".equals(evt.getPropertyName()))
		return;
	ValueField oldValue = (ValueField)evt.getOldValue();
	ValueField newValue = (ValueField)evt.getNewValue();
	mAttributeOperatorValuePanel.replaceValueComponent(oldValue.getComponent(), newValue.getComponent());
}

// ----------------------------- Private Fields --------------------------------------
private List
	// SearchCriterionDefinitions available to the rows.
	mCriterionDefinitions;

private AttributeOperatorValuePanel
		mAttributeOperatorValuePanel;

private ValueFieldFactory
		mValueFieldFactory;

private JButton
	mMoreButton, mLessButton;
}
