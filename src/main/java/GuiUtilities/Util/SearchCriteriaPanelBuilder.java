package GuiUtilities.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds a SearchCriteriaPanel whose rows the user chooses, starting with
 * the attributes saved before, and reports each change of the chosen
 * attributes so that they can be saved again. Attributes are saved by name:
 * subclasses say how to name one.
 */
public abstract class SearchCriteriaPanelBuilder
{
	private final List mCriteria;
	private final List mSavedAttributes;
	private final String mAttributeLabel;
	private final String mOperatorLabel;

	/**
	 * @param criteria        the SearchCriterionDefinitions the rows can choose from
	 * @param savedAttributes the names of the attributes of the rows to show first
	 * @param attributeLabel  the heading above the attribute column
	 * @param operatorLabel   the heading above the operator column
	 */
	public SearchCriteriaPanelBuilder(List criteria, List savedAttributes, String attributeLabel,
		String operatorLabel)
	{
		// Both lists are copied, so later changes to the caller's lists do not change the rows
		// offered; a null list throws NullPointerException here.
		mCriteria = new ArrayList(criteria);
		mSavedAttributes = new ArrayList(savedAttributes);
		mAttributeLabel = attributeLabel;
		mOperatorLabel = operatorLabel;
	}

	/**
	 * Returns the name an attribute is saved under.
	 */
	public abstract String getAttributeName(Object attribute);

	/**
	 * Called with the names of the attributes of the rows, in row order, each time the rows
	 * change.
	 */
	public abstract void handleSearchAttributesChanged(List searchCriteria);

	/**
	 * Builds the panel: one row for each saved attribute that is still among the criteria (two
	 * rows of the first criteria when none is), under the column headings.
	 */
	public AbstractCriteriaPanel getSearchCriteriaPanel()
	{
		List initialRows = new ArrayList();
		for (Iterator names = mSavedAttributes.iterator(); names.hasNext();)
		{
			Object name = names.next();
			// Saved names that match no criterion are skipped without notice, and a name saved
			// twice gives two rows.
			SearchCriterionDefinition def = findDefinition(name);
			if (def != null)
			{
				// Each new row starts with the first operator and an empty value; a criterion with
				// an empty operator list throws ArrayIndexOutOfBoundsException here.
				initialRows.add(new RowValue(def.getAttribute(), def.getOperatorList()[0], ""));
			}
		}
		final SearchCriteriaPanel criteriaPanel = new SearchCriteriaPanel(mCriteria, initialRows,
			new AttributeOperatorValueGui.DefaultValueFieldFactory(10));
		criteriaPanel.addPropertyChangeListener(SearchCriteriaPanel.PROPERTIES_ROWS, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The cast relies on the rows property always carrying a RowValue array.
				RowValue[] rows = (RowValue[]) evt.getNewValue();
				List names = new ArrayList(rows.length);
				for (int i = 0; i < rows.length; i++)
				{
					names.add(getAttributeName(rows[i].getAttribute()));
				}
				// A new list is built on every change, in row order, so the subclass may keep it.
				handleSearchAttributesChanged(names);
			}
		});
		return new HeadedCriteriaPanel(criteriaPanel);
	}

	private SearchCriterionDefinition findDefinition(Object name)
	{
		for (Iterator i = mCriteria.iterator(); i.hasNext();)
		{
			SearchCriterionDefinition def = (SearchCriterionDefinition) i.next();
			// The first criterion whose name matches wins; a null name from getAttributeName
			// throws NullPointerException here.
			if (getAttributeName(def.getAttribute()).equals(name))
			{
				return def;
			}
		}
		return null;
	}

	/**
	 * The criteria panel under a line with the attribute and operator headings.
	 */
	private class HeadedCriteriaPanel extends AbstractCriteriaPanel
	{
		private final SearchCriteriaPanel mCriteriaPanel;

		HeadedCriteriaPanel(SearchCriteriaPanel criteriaPanel)
		{
			mCriteriaPanel = criteriaPanel;
			setLayout(new BorderLayout());
			JPanel headings = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			JLabel attribute = new JLabel(mAttributeLabel);
			JLabel operator = new JLabel(mOperatorLabel);
			// The 40-pixel right gap places the operator heading past the attribute heading.
			attribute.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 40));
			headings.add(attribute);
			headings.add(operator);
			add(headings, BorderLayout.NORTH);
			add(criteriaPanel, BorderLayout.CENTER);
		}

		public RowValue[] getRows()
		{
			return mCriteriaPanel.getRows();
		}

		public void reset()
		{
			mCriteriaPanel.reset();
		}
	}
}
