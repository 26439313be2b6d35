/*
 * Draws overlay list entries with the default list look for selection and focus, but shows the
 * AnnotationField's value as the text, or an empty string for null.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public final class OverlayCellRenderer extends DefaultListCellRenderer {
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		this.setText(value == null?"":((AnnotationField)value).value);
		return this;
	}
}
