/*
 * Builds a black panel with two labelled combo boxes, one for the spine level scheme and one for
 * the scheme order, and writes each selection change straight into the shared ViewSettings. The
 * order box starts with no chosen item. updateOrderBox then selects the current order from the
 * settings and enables the box only when that order is SchemeOrder.ORDER. Both boxes are given one
 * common preferred size.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SchemeOrderPanel extends JPanel {
	
	private static final String ORDER_LABEL = "Order";
	private static final String SCHEME_LABEL = "Scheme";

	private final ViewSettings settings;

	private JComboBox schemeBox;
	private JComboBox orderBox;

	public SchemeOrderPanel(ViewSettings settings) {
		this.settings = settings;
		build();
	}

	private void build() {
		setBackground(Color.BLACK);
		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));

		// createComboBox adds each label and box to the panel as it goes, so the scheme pair is
		// placed before the order pair.
		schemeBox = createComboBox(SCHEME_LABEL, SpineLevelScheme.getSchemes(), settings.scheme, schemeListener());
		orderBox = createComboBox(ORDER_LABEL, SchemeOrder.getAll(), null, orderListener());

		// updateOrderBox reads orderBox, so it must run after both boxes are assigned.
		updateOrderBox();
		equalizeSizes();
	}

	private ItemListener schemeListener() {
		return new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				SpineLevelScheme type = (SpineLevelScheme)schemeBox.getSelectedItem();
				settings.setScheme(type);
			}
		};
	}

	private ItemListener orderListener() {
		return new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				SchemeOrder order = (SchemeOrder)orderBox.getSelectedItem();
				settings.setOrder(order);
			}
		};
	}

	
	private void equalizeSizes() {
		Dimension schemeSize = schemeBox.getPreferredSize();
		Dimension orderSize = orderBox.getPreferredSize();
		// Takes the larger width and the larger height separately, so sizes of 120x20 and 90x24
		// give 120x24 to both boxes.
		Dimension max = new Dimension(

		(int)Math.max(schemeSize.getWidth(), orderSize.getWidth()),
				(int)Math.max(schemeSize.getHeight(), orderSize.getHeight()));
		schemeBox.setPreferredSize(max);
		orderBox.setPreferredSize(max);
	}

	
	private JComboBox createComboBox(String label, Collection items, Object defaultItem, ItemListener listener) {
		JComboBox box = new JComboBox(items.toArray());
		box.setBackground(Color.BLACK);
		box.setForeground(Color.WHITE);
		box.setOpaque(false);
		box.setUI(new ColoredComboBoxUI());
		if (defaultItem != null) {
			box.setSelectedItem(defaultItem);
		}
		// The listener is added after the default selection, so setting the default does not write
		// back into the settings.
		box.addItemListener(listener);

		JLabel hLabel = new JLabel(label);
		hLabel.setForeground(Color.WHITE);
		add(hLabel);
		add(box);
		return box;
	}


	public void updateOrderBox() {
		SchemeOrder s = settings.schemeOrder;
		orderBox.setSelectedItem(s);
		orderBox.setEnabled(s == SchemeOrder.ORDER);		
	}

	public void disableOrder() {
		orderBox.setEnabled(false);
		
	}

}
