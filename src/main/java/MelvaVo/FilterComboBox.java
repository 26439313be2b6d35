package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Custom implementation of JComboBox used to show a list of filters
 */
public final class FilterComboBox extends JComboBox {

	/*----------CONSTRUCTOR----------*/
	public FilterComboBox() {
		super();
		// The renderer keeps a reference to this combo box so it can mirror the rendered name into
		// the box's tooltip.
		setRenderer(new FilterCellRenderer(this));
	}

	/*----------ACCESSOR METHODS----------*/

	/**
	 * Populates and sets JComboBox data model
	 *
	 * @param filters
	 *            List of filters (SearchCriterion objects)
	 */
	public final void setItems(final List filters) {
		// The list is copied into a new Vector, so later changes to the caller's list do not reach
		// the model.
		super.setModel(new DefaultComboBoxModel(new Vector(filters)));
	}

	/*----------INNER CLASS----------*/

	/**
	 * Cell renderer for filters
	 */
	static final class FilterCellRenderer extends JLabel implements ListCellRenderer {

		/*----------DATA MEMBERS----------*/
		private JComboBox comboBox;

		/*----------CONSTRUCTOR----------*/
		public FilterCellRenderer(final JComboBox cBox) {
			super();
			comboBox = cBox;
			setOpaque(true);
		}

		/*----------PUBLIC METHODS----------*/
		public final Component getListCellRendererComponent(final JList list,
				final Object value, final int index, final boolean isSelected,
				final boolean hasFocus) {

			//Typecast to a SearchCriterion
			if (value instanceof SearchCriterion) {
				final SearchCriterion filter;
				filter = (SearchCriterion) value;

				this.setText(filter.getName());
				this.setToolTipText(this.getText());
				// The combo box tooltip follows the last rendered cell, which is typically the
				// selected item when the closed box paints.
				comboBox.setToolTipText(this.getText());

				//Check highlighted settings; set default colours
				if (isSelected) {
					// Both colours are set on every call because this one label is reused for all
					// cells.
					this.setBackground(list.getSelectionBackground());
					this.setForeground(list.getSelectionForeground());
				} else {
					this.setBackground(list.getBackground());
					this.setForeground(list.getForeground());
				}

			} else if (value == null) {
				//No selected item, draw an empty cell
				this.setText("");
				this.setToolTipText(null);
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			} else {
				//Not a filter, cannot be rendered
				throw new IllegalArgumentException(
						"Cannot render " + value +
						", only accepts DataSourceFilter");

			}

			return this;
		}

	}

}
