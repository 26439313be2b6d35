/*
 * Builds a settings form for one modality's overlay layout: a list of available overlay elements
 * beside three lists for the top-left, top-right and lower-right positions, plus a hide-empty
 * checkbox and a restore button. The constructor picks the modality's LayoutProtocols,
 * onInitialize fills every list from it, and onCleanup writes the checkbox and the three position
 * lists back, so onInitialize must run before onCleanup. Each position panel's arrow buttons move
 * items between the available list and that panel's list. The restore button refills all four
 * lists from the modality's default tag rules.
 */
package MelvaVo;

import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.DnDJList;
import GuiUtilities.Util.DnDListModel;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public final class OverlaySettingsPanel extends FormPanel implements ActionListener {
	private JCheckBox hideEmptyCheckBox;
	private LayoutProtocols overlayConfig;
	private DnDListModel availableModel;
	private DnDJList availableList;
	private OverlaySettingsPanel.OverlayListPanel topLeftPanel;
	private OverlaySettingsPanel.OverlayListPanel topRightPanel;
	private OverlaySettingsPanel.OverlayListPanel lowerRightPanel;
	private JButton restoreButton;
	/**
	 * Each of the four lists is created with this one flavor for AnnotationField items.
	 */
	private static DataFlavor overlayFlavor;

	static {
		overlayFlavor = new DataFlavor(AnnotationField.class, "Overlay Element");
	}

	public OverlaySettingsPanel(String caption, ModalityToolConfig modalConfig, Modality modality) {
		super(caption, modalConfig);
		// Must be set before onInitialize, because the position panels read their starting
		// contents from it while they are built.
		this.overlayConfig = modalConfig.forModality(modality);
	}

	public final void onInitialize() {
		this.hideEmptyCheckBox = new JCheckBox("Hide overlay elements with no DICOM values");
		this.hideEmptyCheckBox.setSelected(this.overlayConfig.isHideEmpty());
		this.restoreButton = new JButton("Restore Defaults");
		this.restoreButton.addActionListener(this);
		this.availableModel = new OverlayListModel(this);
		this.availableList = new DnDJList(this.availableModel, overlayFlavor);
		this.availableList.setCellRenderer(new OverlayCellRenderer());
		// Elements stored under the not-shown key start out in the available list.
		Iterator fields = this.overlayConfig.getOverlays("Overlay Not Shown").iterator();

		AnnotationField field;
		while(fields.hasNext()) {
			field = (AnnotationField)fields.next();
			this.availableModel.addElement(field);
		}

		// The preferred width is fixed at 190; the zero height leaves the height to the grid
		// layout, where this list spans all three rows.
		JScrollPane scrollPane;
		(scrollPane = new JScrollPane(this.availableList)).setPreferredSize(new Dimension(190, 0));
		scrollPane.setBorder(GuiUtilities.getTitledBorder("Available Overlay Elements", new EtchedBorder(), 3, Color.BLACK));
		this.topLeftPanel = new OverlaySettingsPanel.OverlayListPanel("Overlay Top Left");
		this.topRightPanel = new OverlaySettingsPanel.OverlayListPanel("Overlay Top Right");
		this.lowerRightPanel = new OverlaySettingsPanel.OverlayListPanel("Overlay Lower Right");
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		this.setLayout(new BorderLayout());
		// One constraints object is reused, so this fill and the 1.0 weights apply to all four
		// cells; only gridx, gridy and gridheight change below.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 3;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 1.0D;
		panel.add(scrollPane, constraints);
		// The position panels stack in column 1, rows 0 to 2, each one row high beside the
		// three-row available list.
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;
		panel.add(this.topLeftPanel, constraints);
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 1;
		panel.add(this.topRightPanel, constraints);
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 2;
		panel.add(this.lowerRightPanel, constraints);
		this.add("North", this.hideEmptyCheckBox);
		this.add("Center", panel);
		this.add("South", this.restoreButton);
	}

	public final void actionPerformed(ActionEvent event) {
		// Only the restore button is handled here; the checkbox is read later by onCleanup and is
		// not reset.
		if(event.getSource() == this.restoreButton) {
			ModalityTagRules defaultTagRules = ModalityTagRules.forModality(this.overlayConfig.modality);
			// The zero-length array only fixes the element type for toArray, so each result is an
			// AnnotationField[].
			AnnotationField[] emptyArray = new AnnotationField[0];
			replaceItems(this.availableModel, (AnnotationField[])defaultTagRules.getAvailableTags().toArray(emptyArray));
			// Each position list takes its default from the rules: tagList for top left,
			// secondaryList for top right, tertiaryList for lower right.
			replaceItems(this.topLeftPanel.items, (AnnotationField[])defaultTagRules.tagList.toArray(emptyArray));
			replaceItems(this.topRightPanel.items, (AnnotationField[])defaultTagRules.secondaryList.toArray(emptyArray));
			replaceItems(this.lowerRightPanel.items, (AnnotationField[])defaultTagRules.tertiaryList.toArray(emptyArray));
		}
	}

	/**
	 * Clears the model and refills it in array order; an empty array leaves it empty.
	 */
	private static void replaceItems(DefaultListModel target, AnnotationField[] newItems) {
		target.clear();

		for(int i = 0; i < newItems.length; ++i) {
			target.addElement(newItems[i]);
		}

	}

	public final void onCleanup() {
		// The position lists are saved in their displayed order; the available list is not written
		// back.
		this.overlayConfig.setHideEmpty(this.hideEmptyCheckBox.isSelected());
		this.overlayConfig.setOverlays("Overlay Top Left", Arrays.asList(this.topLeftPanel.items.toArray()));
		this.overlayConfig.setOverlays("Overlay Top Right", Arrays.asList(this.topRightPanel.items.toArray()));
		this.overlayConfig.setOverlays("Overlay Lower Right", Arrays.asList(this.lowerRightPanel.items.toArray()));
	}

	/**
	 * One position list with two pairs of arrow buttons: the west pair moves items in from the
	 * available list or back out to it, and the east pair reorders items within this list. Its
	 * items model is public, so the outer panel can restore and save it.
	 */
	private final class OverlayListPanel extends JPanel implements ActionListener {
		public DnDListModel items;
		private DnDJList list;
		private JButton moveRightButton;
		private JButton moveLeftButton;
		private JButton moveUpButton;
		private JButton moveDownButton;

		public OverlayListPanel(String overlayLoc) {
			this.items = new DnDListModel();
			this.list = new DnDJList(this.items, overlayFlavor);
			// Single selection limits moveUp, moveDown and moves out of this list to one item at a
			// time.
			this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.list.setCellRenderer(new OverlayCellRenderer());
			// Reads the outer panel's config, so the panel can only be built after the outer
			// constructor has set it.
			Iterator fields = OverlaySettingsPanel.this.overlayConfig.getOverlays(overlayLoc).iterator();

			AnnotationField field;
			while(fields.hasNext()) {
				field = (AnnotationField)fields.next();
				this.items.addElement(field);
			}

			this.moveRightButton = new JButton(IconLoader.loadIcon("right-16.png"));
			this.moveLeftButton = new JButton(IconLoader.loadIcon("left-16.png"));
			this.moveUpButton = IconLoader.createMoveUpButton();
			this.moveDownButton = IconLoader.createMoveDownButton();
			CompoundBorder buttonBorder = new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2));
			this.moveRightButton.setBorder(buttonBorder);
			this.moveLeftButton.setBorder(buttonBorder);
			this.moveUpButton.setBorder(buttonBorder);
			this.moveDownButton.setBorder(buttonBorder);
			this.setBorder(GuiUtilities.getTitledBorder(overlayLoc, new EtchedBorder(), 3, Color.BLACK));
			JPanel transferPanel;
			(transferPanel = new JPanel(new ParagraphLayout())).add(this.moveRightButton);
			transferPanel.add(this.moveLeftButton, ParagraphLayout.NEW_PARAGRAPH);
			JPanel orderPanel;
			(orderPanel = new JPanel(new ParagraphLayout())).add(this.moveUpButton);
			orderPanel.add(this.moveDownButton, ParagraphLayout.NEW_PARAGRAPH);
			JScrollPane scroll = new JScrollPane(this.list);
			this.setLayout(new BorderLayout());
			this.add("West", transferPanel);
			this.add("Center", scroll);
			this.add("East", orderPanel);
			this.moveRightButton.addActionListener(this);
			this.moveLeftButton.addActionListener(this);
			this.moveUpButton.addActionListener(this);
			this.moveDownButton.addActionListener(this);
			Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
			this.moveRightButton.setCursor(handCursor);
			this.moveLeftButton.setCursor(handCursor);
			this.moveUpButton.setCursor(handCursor);
			this.moveDownButton.setCursor(handCursor);
		}

		public final DefaultListModel getModel() {
			return this.items;
		}

		/**
		 * Dispatches on the button that fired; any other source is ignored.
		 */
		public final void actionPerformed(ActionEvent event) {
			if(event.getSource() == this.moveRightButton) {
				this.addSelected();
			} else if(event.getSource() == this.moveLeftButton) {
				this.removeSelected();
			} else if(event.getSource() == this.moveUpButton) {
				this.moveUp();
			} else if(event.getSource() == this.moveDownButton) {
				this.moveDown();
			}

		}

		/**
		 * Moves the available list's selection into this list, just after this list's selected
		 * item.
		 */
		private void addSelected() {
			moveSelected(OverlaySettingsPanel.this.availableList, this.list, OverlaySettingsPanel.this.availableModel, this.items);
		}

		/**
		 * Moves this list's selected item back to the available list.
		 */
		private void removeSelected() {
			moveSelected(this.list, OverlaySettingsPanel.this.availableList, this.items, OverlaySettingsPanel.this.availableModel);
		}

		/**
		 * Each list must display the model passed with it. Each value is inserted after the
		 * destination's selected item, or at index 0 when nothing is selected, removed from the
		 * source by value, then selected in the destination. Example: dest [X, Y] with X selected,
		 * moving P then Q gives [X, P, Y], then [X, P, Q, Y]. An empty source selection moves
		 * nothing.
		 */
		private static void moveSelected(JList source, JList dest, DefaultListModel sourceModel, DefaultListModel destModel) {
			int[] selectedIndices = source.getSelectedIndices();
			// Only the values are moved; the index array just sets the loop count, which equals
			// the number of values.
			Object[] selectedValues = source.getSelectedValues();

			// Each moved item becomes the destination selection, so the next one is inserted after it
			for(int i = 0; i < selectedIndices.length; ++i) {
				destModel.insertElementAt(selectedValues[i], dest.getSelectedIndex() + 1);
				// removeElement takes out the first equal entry, which is not necessarily the one
				// at the selected index.
				sourceModel.removeElement(selectedValues[i]);
				dest.setSelectedValue(selectedValues[i], true);
			}

		}

		private void moveUp() {
			int selectedIndex = this.list.getSelectedIndex();
			// No selection (-1) or already first: nothing to do.
			if(selectedIndex <= 0) {
				;
			} else {
				Object selectedValue = this.list.getSelectedValue();
				// Example: an item at index 2 is removed, reinserted at 1 and selected there, so
				// the selection follows it.
				this.items.removeElement(selectedValue);
				this.items.insertElementAt(selectedValue, selectedIndex - 1);
				this.list.setSelectedIndex(selectedIndex - 1);
			}
		}

		private void moveDown() {
			int selectedIndex = this.list.getSelectedIndex();
			// No selection, or already last: nothing to do. With three items, index 2 stays put
			// and index 1 moves to 2.
			if(selectedIndex < 0 || selectedIndex >= this.items.size() - 1) {
				;
			} else {
				Object selectedValue = this.list.getSelectedValue();
				this.items.removeElement(selectedValue);
				this.items.insertElementAt(selectedValue, selectedIndex + 1);
				this.list.setSelectedIndex(selectedIndex + 1);
			}
		}
	}
}
