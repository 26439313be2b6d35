/*
 * Builds the editing panel for one attribute's AttributeEditorModel: help text, a used check box,
 * a default-value combo box, a valid-values list with add, update, remove, up and down buttons, a
 * new-value editor and a range section. Most widgets come from DataModelComponentFactory bound to
 * named model properties, so user edits go into the model. Enabled states follow model flags such
 * as Used, ValueSelected and RangeSubComponentsEnabled. The buttons call model methods directly,
 * so the list contents and selection live in the model and the panel holds only the property and
 * the model.
 */
package MelvaVo;

import DataModels.ModelProperty;

import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Layouts.GridBagPanelBuilder;

import Viewer.DicomPrint.PrinterEditor.AttributeEditorModel;

import com.syrobex.datamodels.dicom.print.PrinterProperty;
import com.syrobex.datamodels.validation.Validator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class AttributeValuePanel extends JPanel {
  private final DataModelComponentFactory factory = new DataModelComponentFactory();
  private final ModelProperty property;
  /**
   * Package-visible so MoveSelectionAction can call moveSelection on it.
   */
  final AttributeEditorModel model;

  public AttributeValuePanel(ModelProperty property, AttributeEditorModel model) {
    this.property = property;
    this.model = model;
    initLayout();
  }
  
  private ModelProperty getProperty() {
    return property;
  }
  
  private Validator getValidator() {
    return model.createValidator();
  }
  
  private void bindButtonEnabled(JButton button) {
    factory.bindComponentEnabled(button, model, AttributeEditorModel.OkButtonEnabled);
  }

  private void initLayout() {
    setLayout(new BorderLayout());
    add(createContent(), BorderLayout.CENTER);
  }

  private Component createContent() {
    // The check box is enabled once, from isRequired at build time, so a required attribute's Used
    // flag cannot be toggled here; it is not bound to a model property.
    JCheckBox usedCheckBox = factory.createCheckBox(model, AttributeEditorModel.Used, Boolean.FALSE, Boolean.TRUE);
    usedCheckBox.setEnabled(!model.isRequired());
    
    JButton addButton = new JButton(new AbstractAction("Add") {
      public void actionPerformed(ActionEvent e) {
        model.addValue();
      }
    });
    
    JButton updateButton = new JButton(new AbstractAction("Update") {
        public void actionPerformed(ActionEvent e) {
          model.updateValue();
        }
      });
    
    JButton removeButton = new JButton(new AbstractAction("Remove") {
        public void actionPerformed(ActionEvent e) {
          model.removeValue();
        }
      });
    
    // Both buttons share one action class; the boolean picks the "Up" or "Down" label and the
    // direction passed to moveSelection.
    JButton upButton = new JButton(new MoveSelectionAction(this, true));
    JButton downButton = new JButton(new MoveSelectionAction(this, false));

    JList validValuesList = factory.createList(model, AttributeEditorModel.SelectedListIndex,
        AttributeEditorModel.ValidValues);
    
    JTextField rangeFirstField = factory.createIntegerTextField(model, AttributeEditorModel.RangeFirst);
    JTextField rangeLastField = factory.createIntegerTextField(model, AttributeEditorModel.RangeLast);
    
    JComponent newValueField;
    // Editor choice: an Integer-valued property gets an integer text field; otherwise a non-null
    // list of fixed values from PrinterProperty gives a combo box of those values, and anything
    // else gets a free text field. All three write to NewValue.
    if (property.getValueClass() == Integer.class) {
      newValueField = factory.createIntegerTextField(model, AttributeEditorModel.NewValue);
    } else {
      List fixedValues = PrinterProperty.getFixedValues(property);
      if (fixedValues != null) {
        newValueField = factory.createComboBox(model, AttributeEditorModel.NewValue, fixedValues);
      } else {
        newValueField = factory.createTextField(model, AttributeEditorModel.NewValue);
      }
    }
    
    JPanel propertyPanel = new JPanel(new BorderLayout(10, 10));
    propertyPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // Choices come from the model's AllValues property and the selection is bound to DefaultValue.
    JComboBox defaultValueComboBox = factory.createComboBox(model, AttributeEditorModel.DefaultValue, model,
        AttributeEditorModel.AllValues);

    JPanel defaultPanel = new JPanel();
    defaultPanel.setLayout(new BorderLayout());
    defaultPanel.add(usedCheckBox, BorderLayout.NORTH);

    JLabel defaultLabel = new JLabel("Default ");
    defaultPanel.add(defaultLabel, BorderLayout.WEST);

    defaultPanel.add(defaultValueComboBox);

    propertyPanel.add(combinePanels(createHelpPanel(), defaultPanel), BorderLayout.NORTH);

    // Button Enabled States setup
    factory.bindComponentEnabled(addButton, model, AttributeEditorModel.AddButtonEnabled);
    // Add and update follow their own model flags, while remove, up and down below depend on
    // whether a value is selected.
    factory.bindComponentEnabled(updateButton, model, AttributeEditorModel.UpdateButtonEnabled);

    // Valid Values Components Enabled State
    factory.bindComponentEnabled(new JComponent[] {
        defaultValueComboBox, validValuesList, newValueField, defaultLabel
    }, model, AttributeEditorModel.Used);
    
    factory.bindComponentEnabled(new JComponent[] {
        removeButton, upButton, downButton
    }, model, AttributeEditorModel.ValueSelected);

    // The values panel already fills its NORTH, CENTER and EAST slots, so the range section is
    // placed in its free SOUTH slot below.
    JPanel valuesPanel = createValuesPanel(newValueField, addButton, updateButton, removeButton,
        validValuesList, upButton, downButton);
    propertyPanel.add(valuesPanel, BorderLayout.CENTER);
    
    JPanel rangePanel = createRangePanel(rangeFirstField, rangeLastField);
    valuesPanel.add(rangePanel, BorderLayout.SOUTH);

    return propertyPanel;
  }

  private JPanel createRangePanel(JTextField rangeFirstField, JTextField rangeLastField) {
    JPanel panel = new JPanel(new BorderLayout(5, 10));
    
    JLabel from = factory.createLabel(AttributeEditorModel.RangeFirst);
    JLabel to = factory.createLabel(AttributeEditorModel.RangeLast);
    // Sets the initial enabled state from isRangeUsed; the binding that follows ties later changes
    // to RangeSubComponentsEnabled.
    setComponentsEnabled(new JComponent[] {
        from, rangeFirstField, to, rangeLastField
    }, model.isRangeUsed());
    
    factory.bindComponentEnabled(new JComponent[] {
        from, rangeFirstField, to, rangeLastField
    }, model, AttributeEditorModel.RangeSubComponentsEnabled);
    
    // The range check box is bound to RangeUsed, and its own enabled state is bound to
    // RangeEnabled.
    JCheckBox usedCheckBox = factory.createCheckBox(model, AttributeEditorModel.RangeUsed, Boolean.TRUE, Boolean.FALSE);
    factory.bindComponentEnabled(usedCheckBox, model, AttributeEditorModel.RangeEnabled);
    
    panel.add(usedCheckBox, BorderLayout.NORTH);
    
    // Label and field constraints are registered once as named prototypes and reused for each add,
    // placing "from", first field, "to", last field on one row.
    GridBagPanelBuilder builder = new GridBagPanelBuilder(new JPanel(), new GridBagPanelBuilder.OneRowLayoutStrategy());
    
    GridBagConstraints c = new GridBagConstraints();
    builder.addPrototype("label", c);
    
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 5, 5, 5);
    c.fill = GridBagConstraints.NONE;
    builder.addPrototype("field", c);
    
    // Seven columns fix the preferred width of each range field, since the field prototype does
    // not stretch them.
    rangeFirstField.setColumns(7);
    
    builder.add("label", from);
    builder.add("field", rangeFirstField);
    
    rangeLastField.setColumns(7);
    
    builder.add("label", to);
    builder.add("field", rangeLastField);
    
    // With fill BOTH and weightx 1, this filler cell takes the spare width in the grid bag,
    // leaving the label and field pairs at their preferred sizes.
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    
    builder.addPrototype("filler", c);
    builder.addFiller();
    
    panel.add(builder.getPanel(), BorderLayout.CENTER);
    return panel;
  }

  private JPanel createValuesPanel(JComponent newValueField,
      JButton addButton, JButton updateButton, JButton removeButton,
      JList validValuesList, JButton upButton, JButton downButton) {
    JPanel addPanel = new JPanel(new BorderLayout(0, 5));
    // The new-value editor is given the add button's preferred height, and 100 pixels of width, so
    // it lines up with the button column.
    newValueField.setPreferredSize(new Dimension(100, addButton.getPreferredSize().height));
    addPanel.add(newValueField, BorderLayout.NORTH);

    // Eight visible rows set the list's preferred height inside its scroll pane.
    validValuesList.setVisibleRowCount(8);
    addPanel.add(new JScrollPane(validValuesList), BorderLayout.CENTER);

    JPanel buttonPanel = createButtonPanel(addButton, updateButton, removeButton, upButton, downButton);

    JLabel validValuesLabel = new JLabel("Valid Values");
    factory.bindComponentEnabled(validValuesLabel, model, AttributeEditorModel.Used);
    JPanel validValuesPanel = new JPanel(new BorderLayout(5, 10));
    validValuesPanel.add(validValuesLabel, BorderLayout.NORTH);
    validValuesPanel.add(addPanel, BorderLayout.CENTER);
    validValuesPanel.add(buttonPanel, BorderLayout.EAST);
    return validValuesPanel;
  }
  
  private static JPanel createButtonPanel(JButton addButton, JButton updateButton, JButton removeButton, JButton upButton, JButton downButton) {
    // Zero rows and one column let GridLayout stack any number of buttons, all the same size, with
    // a 5-pixel gap between them.
    JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 5));
    buttonPanel.add(addButton);
    buttonPanel.add(updateButton);
    buttonPanel.add(removeButton);
    buttonPanel.add(upButton);
    buttonPanel.add(downButton);

    // Placing the grid in NORTH keeps the buttons at their preferred height instead of stretching
    // them to the height of the list.
    JPanel buttonsYStretchPanel = new JPanel(new BorderLayout());
    buttonsYStretchPanel.add(buttonPanel, BorderLayout.NORTH);
    return buttonsYStretchPanel;
  }

  /**
   * p1 takes the CENTER and any extra space, and p2 sits below it at its preferred height.
   */
  private static Component combinePanels(Component p1, Component p2) {
    JPanel p = new JPanel(new BorderLayout(5, 5));
    p.add(p1, BorderLayout.CENTER);
    p.add(p2, BorderLayout.SOUTH);
    return p;
  }

  private Component createHelpPanel() {
    // The text is the property's toString, a blank line, then PrinterProperty's help string. It is
    // shown read-only and non-opaque in five rows that scroll.
    JTextArea helpTextArea = new JTextArea(new StringBuffer().append(property.toString()).append("\n\n")
        .append(PrinterProperty.getHelpString(property)).toString());
    helpTextArea.setRows(5);
    helpTextArea.setOpaque(false);
    helpTextArea.setEditable(false);
    return new JScrollPane(helpTextArea);
  }
  
  private static void setComponentsEnabled(Component[] components, boolean enabled) {
    for (int i = 0; i < components.length; i++) {
      components[i].setEnabled(enabled);
    }
  }
}
