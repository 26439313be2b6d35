/*
 * Builds the three widgets of one search-criterion row: an attribute, an operator chooser and a
 * value field, with the attribute shown as a fixed label, a plain combo box, or a combo box driven
 * by a list of SearchCriterionDefinition objects. The abstract base owns the operator combo box
 * and the value field, and each subclass supplies the attribute widget and how it is read and set.
 * The value field comes from a ValueFieldFactory keyed by the chosen attribute, and when
 * updateValueField swaps it for one of a different component class, a "valueField" property change
 * is fired so listeners can replace the widget on screen.
 */
package GuiUtilities.Util;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AttributeOperatorValueGui {
  private JComponent mOperatorComponent;
  protected JComboBox mOperatorComboBox;
  protected ValueFieldFactory mValueFieldFactory;
  protected ValueField mValueField;
  private PropertyChangeSupport mPropertyChangeSupport;

  /**
   * The first value field is made with a null attribute because no attribute exists yet, so the
   * factory must accept null.
   */
  protected AttributeOperatorValueGui(Object[] operators, ValueFieldFactory valueFieldFactory) {
    mOperatorComboBox = new JComboBox(operators);
    mValueFieldFactory = valueFieldFactory;
    mValueField = mValueFieldFactory.createValueField(null);
    mPropertyChangeSupport = new PropertyChangeSupport(this);

    // If there's just one operator, no need for a combo box
    if (mOperatorComboBox.getModel().getSize() == 1)
      mOperatorComponent = new JPanel();
    else
      mOperatorComponent = mOperatorComboBox;
  }

  /**
   * Ignores the attribute and always makes a text field of the configured column count, so with
   * this factory updateValueField never swaps the field.
   */
  public static class DefaultValueFieldFactory implements ValueFieldFactory
  {
    private int mValueColumns;

    public DefaultValueFieldFactory(int valueColumns)
    {
      mValueColumns = valueColumns;
    }

    public ValueField createValueField(Object attribute)
    {
      return new SimpleTextValueField(mValueColumns);
    }
  }

  public static class SimpleTextValueField implements ValueField
  {
    private JTextField mTextField;

    public SimpleTextValueField(int columns)
    {
      mTextField = new JTextField(columns);
    }

    public JComponent getComponent()
    {
      return mTextField;
    }

    public String getText()
    {
      return mTextField.getText();
    }

    public void setText(String t)
    {
      mTextField.setText(t);
    }

    public void setEnabled(boolean enabled)
    {
      mTextField.setEnabled(enabled);
    }
  }

  /**
   * Gives a row whose attribute is a fixed label showing attributeName, with a default text value
   * field.
   */
  public static AttributeOperatorValueGui createInstance(String attributeName, Object[] operators,
                                                         int valueColumns)
  {
    return new AttributeOperatorValueGui.AttributeOperatorValueLabel(attributeName, operators,
                                                                     new AttributeOperatorValueGui.DefaultValueFieldFactory(valueColumns));
  }

  /**
   * Gives a row whose attribute is picked from a combo box of attributeNames.
   */
  public static AttributeOperatorValueGui createInstance(Object[] attributeNames,
                                                         Object[] operators, int valueColumns)
  {
    return new AttributeOperatorValueGui.AttributeOperatorValueComboBox(attributeNames, operators,
                                                                        new AttributeOperatorValueGui.DefaultValueFieldFactory(valueColumns));
  }

  /**
   * The list must hold SearchCriterionDefinition objects and must not be empty, since the first
   * entry supplies the initial operators.
   */
  public static AttributeOperatorValueGui createInstance(List search, int valueColumns)
  {
    return new EnhancedAttributeOperatorValueComboBox(search, new DefaultValueFieldFactory(valueColumns));
  }

  /** Get the attribute component.

      @return The component containing the attribute.
  */
  public abstract JComponent getAttributeComponent();

  /** Get the operator component.

      @return The combo box containing the operators.
  */
  public JComponent getOperatorComponent() {
    return mOperatorComponent;
  }

  /** Get the value portion.

      @return The text field containing the value.
  */
  public JComponent getValueComponent() {
    return mValueField.getComponent();
  }

  /** Get the currently chosen attribute.

      @return The currently chosen attribute.
  */
  public abstract Object getAttributeValue();

  /** Get the operator from the combo box. This is a value like "matches", "contains", etc.

      @return The operator value, i.e.: "matches", "contains", etc.
  */
  public Object getOperatorValue() {
    return mOperatorComboBox.getSelectedItem();
  }

  /** Get the value typed by the user that follows the operator.

      @return The value typed by the user.
  */
  public String getValue() {
    return mValueField.getText();
  }

  /** Update the GUI fields with new values.

      @param attribute The new attribute.
      @param operator The new operator value.
      @param value The new value.
  */
  public void updateGui(Object attribute, Object operator, String value) {
    // Order matters: the attribute is set first because in the definition-driven subclass a new
    // attribute selection replaces the operator list, which would discard an operator chosen
    // earlier; the value field is then rebuilt for the new attribute, and the text goes into
    // whichever field is current afterwards.
    updateAttribute(attribute);
    mOperatorComboBox.setSelectedItem(operator);
    updateValueField();
    mValueField.setText(value);
  }

  protected void updateValueField()
  {
    // The factory builds a candidate field for the current attribute; if its component has the
    // same class as the current one, the old field and its text are kept and the candidate is
    // dropped without any event.
    ValueField oldField = mValueField;
    ValueField newField = mValueFieldFactory.createValueField(getAttributeValue());
    if (oldField.getComponent().getClass() == newField.getComponent().getClass()) {
      return;
    }
    mValueField = newField;

    // Listeners receive the old and new ValueField objects, not the components, and must fetch
    // getComponent themselves to swap the widget on screen.
    mPropertyChangeSupport.firePropertyChange("valueField", oldField, newField);
  }


  protected abstract void updateAttribute(Object attribute);

  public void setEnabled(boolean enabled) {
    // The operator combo box is enabled or disabled even when it sits hidden in the placeholder
    // panel.
    getAttributeComponent().setEnabled(enabled);
    mOperatorComboBox.setEnabled(enabled);
    mValueField.setEnabled(enabled);
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    mPropertyChangeSupport.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    mPropertyChangeSupport.removePropertyChangeListener(l);
  }

  private static class AttributeOperatorValueLabel extends AttributeOperatorValueGui {
    private JLabel mAttributeLabel;

    public AttributeOperatorValueLabel(String attributeName, Object[] operators, ValueFieldFactory valueFieldFactory) {
      super(operators, valueFieldFactory);
      mAttributeLabel = new JLabel(attributeName);
    }

    public JComponent getAttributeComponent() {
      return mAttributeLabel;
    }

    public Object getAttributeValue() {
      return mAttributeLabel.getText();
    }

    protected void updateAttribute(Object attributeValue)
    {
      // The attribute must be a String here, or the cast throws ClassCastException.
      mAttributeLabel.setText((String) attributeValue);
    }
  }

  private static class AttributeOperatorValueComboBox extends AttributeOperatorValueGui {
    protected JComboBox mAttributeComboBox;

    public AttributeOperatorValueComboBox(Object[] attributeNames, Object[] operators, ValueFieldFactory valueFieldFactory) {
      super(operators, valueFieldFactory);
      mAttributeComboBox = new JComboBox(attributeNames);
    }

    public JComponent getAttributeComponent() {
      return mAttributeComboBox;
    }

    public Object getAttributeValue() {
      return mAttributeComboBox.getSelectedItem();
    }

    /**
     * JComboBox leaves the selection unchanged when the value is not one of its items.
     */
    protected void updateAttribute(Object attributeValue)
    {
      mAttributeComboBox.setSelectedItem(attributeValue);
    }
  }

  /**
   * The combo box shows each definition's label while getAttributeValue returns that definition's
   * attribute; the two are linked by index, since the combo items are built from the same list in
   * the same order.
   */
  public static class EnhancedAttributeOperatorValueComboBox extends AttributeOperatorValueGui.AttributeOperatorValueComboBox
  {
    private final List mCriterionDefinitions;

    public EnhancedAttributeOperatorValueComboBox(List criterionDefinitions, ValueFieldFactory valueFieldFactory)
    {
      super(createAttributeNameArray(criterionDefinitions),
            ((SearchCriterionDefinition)criterionDefinitions.get(0)).getOperatorList(),
            valueFieldFactory);
      // Copy into a new list for safety
      mCriterionDefinitions = Collections.unmodifiableList(new ArrayList(criterionDefinitions));

      // Swing sends an item event both for the item deselected and the one selected, so
      // setAttributeName may run twice per change; both runs read the current selection and give
      // the same result.
      mAttributeComboBox.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            setAttributeName();
        }
      });
    }

    public Object getAttributeValue()
    {
      return getCriterionFromObject().getAttribute();
    }


    private static Object[] createAttributeNameArray(List criterionDefinitions)
    {
      List attributeNames = new ArrayList(criterionDefinitions.size());
      for (Iterator i = criterionDefinitions.iterator(); i.hasNext(); ) {
        SearchCriterionDefinition def = (SearchCriterionDefinition) i.next();
        attributeNames.add(def.getAttributeLabel());
      }

      return attributeNames.toArray();
    }

    private void setAttributeName()
    {
      SearchCriterionDefinition def = getCriterionFromObject();
      if (def == null) {
        throw new IllegalStateException(
          "Couldn't set attribute name: " + def.getAttributeLabel());
      }

      // The operator model is rebuilt from the chosen definition, so any operator picked before
      // the attribute changed is lost.
      mOperatorComboBox.setModel(new DefaultComboBoxModel(def.getOperatorList()));
      // A row that started with one operator shows its combo box inside the placeholder panel
      // whenever the chosen attribute offers several operators.
      JComponent operatorComponent = getOperatorComponent();
      if (operatorComponent != mOperatorComboBox) {
        // The check on the parent keeps the combo box from being added to the placeholder panel
        // more than once across attribute changes.
        if (mOperatorComboBox.getParent() != operatorComponent)
          operatorComponent.add(mOperatorComboBox);
        mOperatorComboBox.setVisible(mOperatorComboBox.getModel().getSize() > 1);
        operatorComponent.revalidate();
        operatorComponent.repaint();
      }
    }

    protected void updateAttribute(Object attributeValue)
    {
      // Each definition whose attribute equals the value selects its index, so with duplicates the
      // last match wins; a value matching none leaves the selection as it was.
      for (int i = 0; i<mCriterionDefinitions.size(); i++) {
        SearchCriterionDefinition def = (SearchCriterionDefinition) mCriterionDefinitions.get(i);
        if (def.getAttribute().equals(attributeValue)) {
          mAttributeComboBox.setSelectedIndex(i);
        }
      }
    }

    private SearchCriterionDefinition getCriterionFromObject()
    {
      // Reads the definition at the combo box's selected index, relying on the combo items and the
      // stored list sharing the same order.
      return (SearchCriterionDefinition) mCriterionDefinitions.get(mAttributeComboBox.getSelectedIndex());
    }
  }

  /***************************************************************************************
  ***************** For testing only ************************************************
  **************************************************************************************/
  public static void main(String[] argv) {

    JFrame testFrame = new JFrame("Attribute Operator Value Tester");
    testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    JPanel singleLabel = new JPanel();
    JPanel singleComboBox = new JPanel();

    // Define the possible operators
    String[] operatorArray = { "Contains", "Starts with", "Equals" };

    // This row shows only the label "Attribute" beside the operators and a 15-column text field.
    AttributeOperatorValueGui singleLabelWidget =
      createInstance("Attribute", operatorArray, 15);

    singleLabel.add(singleLabelWidget.getAttributeComponent());
    singleLabel.add(singleLabelWidget.getOperatorComponent());
    singleLabel.add(singleLabelWidget.getValueComponent());

    // Define the attributes

    String[] attributeArray =
      { "Study Descriptions", "Series Name", "User Name", "Dog's Name" };

    // This row lets the user pick among four attribute names, with the same operators and value
    // width.
    AttributeOperatorValueGui singleComboBoxWidget =
      createInstance(attributeArray, operatorArray, 15);

    singleComboBox.add(singleComboBoxWidget.getAttributeComponent());
    singleComboBox.add(singleComboBoxWidget.getOperatorComponent());
    singleComboBox.add(singleComboBoxWidget.getValueComponent());

    testFrame.getContentPane().setLayout(new BorderLayout());
    testFrame.getContentPane().add("North", singleLabel);
    testFrame.getContentPane().add("South", singleComboBox);
    testFrame.pack();
    // The frame is packed before centering so its final size is known.
    GuiUtilities.centerWindow(testFrame);
    testFrame.show();

  }
}
