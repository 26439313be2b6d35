/*
 * Builds Swing components bound both ways to one property of a DataModel. User actions write into
 * the model through setter listeners and actions, and model changes flow back through
 * PropertyChangeListeners. Those listeners are mostly registered weakly, so each one is also
 * stored in its component's client properties to keep it alive exactly as long as the component.
 * Radio buttons built for one property share a ButtonGroup. Given both bounds, they can end with a
 * spinner row whose button writes the spinner's number.
 */
package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import GuiUtilities.Util.ConstrainedTextField;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;

public class DataModelComponentFactory {
	/**
	 * Matches any single character other than a digit, '+' or '-'; createIntegerTextField hands it
	 * with 10 columns to ConstrainedTextField.
	 */
	private final static String INTEGER_TEXT_FIELD_REGEX = "[^\\d+-]";


	public JLabel createLabel(ModelProperty property) {
		return createLabel(property, "");
	}


	/**
	 * Static text that does not follow the model: description "Size" with post ":" gives "Size:".
	 * Right alignment lines it up in box layouts.
	 */
	public JLabel createLabel(ModelProperty property, String post) {
		final JLabel lr = new JLabel(property.getDescription() + post);
		lr.setAlignmentX(Component.RIGHT_ALIGNMENT);

		return lr;
	}


	/**
	 * The initial text is the current value's toString, so the property must be non-null here. The
	 * listener uses the plain addPropertyChangeListener, so no client-property reference is
	 * stored.
	 */
	public JLabel createLabel(DataModel model, ModelProperty property) {
		JLabel label = new JLabel(model.getProperty(property).toString());

		model.addPropertyChangeListener(property, new LabelChangeListener(label));
		return label;
	}


	public JButton createButton(DataModel model, ModelProperty property, Object value) {
		return new JButton(new PropertySetterAction(model, property, value));
	}


	/**
	 * Starts selected only when the current value equals selectedValue; a null value starts
	 * deselected.
	 */
	public JCheckBox createCheckBox(DataModel model, ModelProperty property, Object selectedValue, Object deselectedValue) {
		JCheckBox button = new JCheckBox(new TogglePropertySetterAction(model, property, selectedValue, deselectedValue));
		Object value = model.getProperty(property);
		button.setSelected((value != null) && value.equals(selectedValue));
		ToggleButtonChangeListener listener = new ToggleButtonChangeListener(button, selectedValue);
		model.addWeakPropertyChangeListener(property, listener);

		// The weak listener needs this object as strong reference
		makeStrongReference(button, listener);
		return button;
	}


	/**
	 * The items are a snapshot of the list, so later list changes do not reach the combo. The
	 * selection is set before the item listener is added, so the initial selection is not written
	 * back to the model.
	 */
	public JComboBox createComboBox(DataModel mModel, ModelProperty property,
			List elements) {
		JComboBox combo = new JComboBox(elements.toArray());

		combo.setSelectedItem(mModel.getProperty(property));
		combo.addItemListener(new PropertySetterItemListener(mModel, property));
		final ComboBoxChangeListener comboListener =
				new ComboBoxChangeListener(combo);

		// The reference is stored before weak registration so the listener cannot be collected in
		// between.
		makeStrongReference(combo, comboListener);
		mModel.addWeakPropertyChangeListener(property, comboListener);
		return combo;
	}


	/**
	 * The items come from another model's collection property through ModelPropertyListModel, so
	 * the combo follows changes to that collection.
	 */
	public JComboBox createComboBox(DataModel model, ModelProperty property, DataModel list, ModelProperty listProp) {
		final JComboBox comboBox = new JComboBox(new ModelPropertyListModel(list, listProp));
		comboBox.setSelectedItem(model.getProperty(property));
		comboBox.addItemListener(new PropertySetterItemListener(model, property));
		final ComboBoxChangeListener listener = new ComboBoxChangeListener(comboBox);

		makeStrongReference(comboBox, listener);
		model.addWeakPropertyChangeListener(property, listener);
		return comboBox;
	}


	/**
	 * bindButton selects only on identity; this equals check also selects an equal but distinct
	 * value.
	 */
	public JRadioButton createRadioButton(DataModel model, ModelProperty property,
			Object value) {
		JRadioButton button = new JRadioButton();

		button.setText(value.toString());
		bindButton(button, model, property, value);
		if (value.equals(model.getProperty(property))) {
			button.setSelected(true);
		}

		return button;
	}


	public JComponent createRadioButtons(DataModel model, ModelProperty property,
			List buttonLabels) {
		Box box = new Box(BoxLayout.Y_AXIS);

		buildRadioButtons(box, model, property, buttonLabels, null, null);
		addFiller(box);
		return box;
	}

	/**
	 * With both bounds non-null, an extra radio button paired with a spinner is appended in the
	 * same group.
	 */
	public JComponent createRadioButtons(DataModel model, ModelProperty property,
			List buttonLabels, Integer first, Integer last) {
		Box box = new Box(BoxLayout.Y_AXIS);

		buildRadioButtons(box, model, property, buttonLabels, first, last);
		addFiller(box);
		return box;
	}

	/**
	 * The bounds must be non-null, since buildSpinner unboxes them.
	 */
	public JSpinner createSpinner(DataModel model, ModelProperty property,
			Integer first, Integer last) {
		return buildSpinner(model, property, first, last);
	}


	/**
	 * Text reaches the model on key release; model changes reach the text through the weakly held
	 * TextFieldChangeListener.
	 */
	public void bindTextField(final JTextField textField, final DataModel model, final ModelProperty property) {
		textField.addKeyListener(new PropertySetterKeyListener(model, property));
		final TextFieldChangeListener listener = new TextFieldChangeListener(textField);
		makeStrongReference(textField, listener);
		model.addWeakPropertyChangeListener(property, listener);
	}


	public JTextField createTextField(final DataModel model, final ModelProperty property) {
		final JTextField textField = new JTextField(model.getProperty(property).toString());

		bindTextField(textField, model, property);
		return textField;
	}


	public JTextField createConstrainedTextField(final DataModel model, final ModelProperty property, final String regex, final int columns) {
		final ConstrainedTextField textField = new ConstrainedTextField(model.getProperty(property).toString(), regex, columns);

		bindTextField(textField, model, property);
		return textField;
	}


	public JTextField createIntegerTextField(final DataModel mModel, final ModelProperty property) {
		return createConstrainedTextField(mModel, property, INTEGER_TEXT_FIELD_REGEX, 10);
	}


	public JPopupMenu createPopupMenu(DataModel model, ModelProperty property,
			List items) {
		return createPopupMenu(new JPopupMenu(), model, property, items);
	}


	/**
	 * removeAll lets a popup be rebuilt by repeated calls without piling up old items. Each
	 * element becomes one item captioned by toString that writes that element when chosen.
	 */
	public JPopupMenu createPopupMenu(final JPopupMenu popupMenu,
			final DataModel model, final ModelProperty property, final List items) {
		popupMenu.setName(property.getDescription());
		popupMenu.removeAll();
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			final Object item = it.next();
			final JMenuItem mi = new JMenuItem(item.toString());
			mi.addActionListener(new PropertySetterAction(model, property, item));
			popupMenu.add(mi);
		}

		return popupMenu;
	}


	/**
	 * The property holds the selected index as an Integer. Single selection keeps that index
	 * meaningful, and model changes move the selection through ListSelectionChangeListener.
	 */
	public JList createList(final DataModel data, final ModelProperty property, final ModelProperty list) {
		JList jlist = new JList(new ModelPropertyListModel(data, list));
		jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlist.addListSelectionListener(new PropertySetterListSelectionListener(data, property));
		final ListSelectionChangeListener listener = new ListSelectionChangeListener(jlist);
		data.addWeakPropertyChangeListener(property, listener);
		makeStrongReference(jlist, listener);
		return jlist;
	}

	/**
	 * Every button writes value when pressed, but only toggle buttons hold a selection, so only
	 * they get the model-to-button listener.
	 */
	public void bindButton(AbstractButton button, DataModel model,
			ModelProperty prop, Object value) {
		button.addActionListener(
				new PropertySetterActionListener(model, prop, value));
		if (button instanceof JToggleButton) {
			ButtonChangeListener listener =
					new ButtonChangeListener(button, value);
			model.addWeakPropertyChangeListener(prop, listener);

			// The weak listener needs this object as strong reference
			makeStrongReference(button, listener);

			// Identity comparison: the button starts selected only if the model holds this same
			// object.
			if (model.getProperty(prop) == value) {
				button.setSelected(true);
			}
		}
	}


	public void bindComponentEnabled(JComponent component, DataModel model, ModelProperty property) {
		bindComponentEnabled(new JComponent[]{component}, model, property);
	}

	/**
	 * The property must hold a Boolean. Each component gets its own listener and stored reference,
	 * and starts enabled or disabled from the current value.
	 */
	public void bindComponentEnabled(JComponent[] components, DataModel model, ModelProperty property) {
		final boolean ba = ((Boolean) model.getProperty(property)).booleanValue();

		for (int n = 0; n < components.length; n++) {
			final ComponentEnablerChangeListener l = new ComponentEnablerChangeListener(components[n]);
			model.addWeakPropertyChangeListener(property, l);
			makeStrongReference(components[n], l);
			components[n].setEnabled(ba);

		}
	}


	/**
	 *  Keeps the object reachable through the component's client properties,
	 *  so weakly registered listeners are not collected.
	 */
	public void makeStrongReference(JComponent component, Object object) {
		// The key is the boxed identity hash of the stored object, so several listeners can sit on
		// one component under distinct keys.
		component.putClientProperty(new Integer(System.identityHashCode(object)), object);
	}


	/**
	 * Appends a 4-pixel strut at the end of the vertical box.
	 */
	private void addFiller(JComponent component) {
		component.add(Box.createHorizontalStrut(4));
	}


	/**
	 * Each label value becomes a left-aligned radio button in one ButtonGroup, so selecting one
	 * deselects the others. The spinner row is added only when both bounds are given.
	 */
	private void buildRadioButtons(JComponent component, DataModel data,
			ModelProperty property, List buttonLabels, Integer first, Integer last) {
		ButtonGroup group = new ButtonGroup();
		for (Iterator it = buttonLabels.iterator(); it.hasNext(); ) {
			Object value = it.next();
			JRadioButton button = createRadioButton(data, property, value);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			component.add(button);
			group.add(button);
		}

		if ((first == null) || (last == null)) {
			return;
		}

		buildRadioSpinner(component, data, property, first, last, group);
	}

	/**
	 * The button has an empty caption, and its action writes the spinner's current number into the
	 * model. Any spinner change selects the button. It starts selected only when the spinner's
	 * value matches the model, for example when the model holds 5 and the spinner shows 5.
	 */
	private void buildRadioSpinner(JComponent component, DataModel data,
			ModelProperty property, Integer first, Integer last, ButtonGroup group) {
		final JSpinner spinner = buildSpinner(data, property, first, last);
		final JRadioButton button = new JRadioButton();

		button.setAction(new SpinnerSetPropertyAction("", (ModelPropertySpinnerModel) spinner.getModel()));
		ButtonSelectorChangeListener listener = new ButtonSelectorChangeListener(button);
		makeStrongReference(spinner, listener);
		spinner.addChangeListener(listener);
		button.setSelected(((ModelPropertySpinnerModel) spinner.getModel()).sameValueAsDataModel());
		Box panel = new Box(BoxLayout.X_AXIS);
		panel.add(button);
		panel.add(spinner);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		component.add(panel);
		group.add(button);
	}

	/**
	 * The Integer bounds are unboxed and widened to long for the spinner model.
	 */
	private JSpinner buildSpinner(DataModel data, ModelProperty property,
			Integer first, Integer last) {
		final ModelPropertySpinnerModel spinnerModel =
				new ModelPropertySpinnerModel(data, property, first.intValue(), last.intValue());
		return new JSpinner(spinnerModel);
	}

}
