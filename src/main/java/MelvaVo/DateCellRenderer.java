/*
 * Renders Date cells as text: a null value shows "-", any other value is formatted by
 * DicomTagFormatterUtilities.formatDate, and the string goes to the default renderer for selection
 * and focus styling.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class DateCellRenderer extends DefaultTableCellRenderer {
	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		String stringValue;
		final Date numberValue = (Date) value;
		if (numberValue == null) {
			stringValue = "-";
		}
		else {
			stringValue = DicomTagFormatterUtilities.formatDate(numberValue);
		}
		return super.getTableCellRendererComponent(table, stringValue, isSelected, hasFocus, row, column);
	}
}
