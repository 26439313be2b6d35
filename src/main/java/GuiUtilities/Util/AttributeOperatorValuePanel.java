package GuiUtilities.Util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/***************************************************************************************
************************ AttributeOperatorValuePanel class *********************
****************************************************************************************/
/**

  This is a container panel that displays a row of attributes followed by operators followed
  by values

*/
public class AttributeOperatorValuePanel extends JPanel {
  // Layout stuff
  private GridBagLayout mLayout;
  /**
   * Rows in insertion order; row i's three components occupy grid row i.
   */
  private List mAttributeOperatorValueGuiList;

  public AttributeOperatorValuePanel() {
    mAttributeOperatorValueGuiList = new ArrayList();

    mLayout = new GridBagLayout();
    setLayout(mLayout);
  }

  /** Add a row to the bottom of the panel.

      @param attributeOperatorValueGui The widgets to be added to the panel.
  */
  public void addRow(AttributeOperatorValueGui attributeOperatorValueGui) {
    // The new row's grid y equals the current row count, so rows stack from 0 downward.
    int row = mAttributeOperatorValueGuiList.size();

    // Save the attribute, operator, and value components in the list
    mAttributeOperatorValueGuiList.add(attributeOperatorValueGui);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    // The attribute and operator columns have no extra width; only the value column below grows
    // and fills.
    constraints.insets = new Insets(4, 0, 4, 5);

    // Add the attributes
    add(attributeOperatorValueGui.getAttributeComponent());
    mLayout.setConstraints(attributeOperatorValueGui.getAttributeComponent(), constraints);

    // Add the operators
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.gridx = 1;
    add(attributeOperatorValueGui.getOperatorComponent());
    mLayout.setConstraints(attributeOperatorValueGui.getOperatorComponent(), constraints);

    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridx = 2;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(4, 0, 4, 0);
    // Add the values
    add(attributeOperatorValueGui.getValueComponent());
    mLayout.setConstraints(attributeOperatorValueGui.getValueComponent(), constraints);

    revalidate();
  }

  /** Remove a row from the bottom of the panel. */
  public void removeRow() {
    if (mAttributeOperatorValueGuiList.size() == 0) {
      return; // Row has not been added yet, can't remove a row
    }

    mAttributeOperatorValueGuiList.remove(mAttributeOperatorValueGuiList.size() - 1);

    // We always add three components per row. Therefore, we can always invert the process
    // and remove three components...
    int componentCount = getComponentCount();
    // Relies on each row adding exactly three components; replaceValueComponent keeps that count
    // the same.
    assert (componentCount % 3) == 0;
    for (int i=0; i<3; i++) {
      // Removes the last three children, which are the bottom row's value, operator and attribute
      // components.
      remove(componentCount - i - 1);
    }
    revalidate();
  }

  /** Get the number of rows of components.

      @return The number of row of components.
  */
  public int getNumberOfRows() {
    return mAttributeOperatorValueGuiList.size();
  }

  /** Get the states for the components in the specified row.

      @param index The specified row whose components state is returned.
      @return The components state.
  */
  public AttributeOperatorValueGui get(int index) {
    return (AttributeOperatorValueGui) mAttributeOperatorValueGuiList.get(index);
  }

  /** Get the attribute for the specified row.

      @param row Get the attribute displayed for the specified row.
      @return The attribute name of the specified row.
  */
  public Object getAttributeValue(int row) {
    return get(row).getAttributeValue();
  }

  /** Get the operator for the specified row.

      @param row Get the operator displayed for the specified row.
      @return The operator to be executed of the specified row.
              (i.e., =, <, >, etc.)
  */
  public Object getOperatorValue(int row) {
    return get(row).getOperatorValue();
  }

  /** Get the text value for the specified row.

      @param row Get the text value displayed for the specified row.
      @return The text value displayed for the specified row.
  */
  public String getValue(int row) {
    return get(row).getValue();
  }

  /** Update the GUI fields of a specified row with new values.

      @param row The row for which the GUI fields are to be updated.
      @param attributeValue The new attribute value.
      @param operatorValue The new operator value.
      @param valueText The new text value.
  */
  public void updateGui(int row, Object attributeValue, Object operatorValue,
                        String valueText) {
    get(row).updateGui(attributeValue, operatorValue, valueText);
  }

  /** Enable or disable the widgets in the panel.

      @param enabled True if the widgets should be enabled, false if they should be disabled.
  */
  public void setEnabled(boolean enabled)
  {
    for (int i=0; i<mAttributeOperatorValueGuiList.size(); i++) {
      get(i).setEnabled(enabled);
    }
  }

  /***************************************************************************************
  ***************** For testing only ************************************************
  **************************************************************************************/
  public static void main(String[] argv) {

    JFrame testFrame = new JFrame("Attribute Operator Value Panel Tester");
    testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    AttributeOperatorValuePanel attributeOperatorValuePanel = new AttributeOperatorValuePanel();

    // Define the possible operators
    String[] operatorArray = { "Contains", "Starts with", "Equals" };
    // Define the attributes
    String[] attributeArray =
      { "Study Descriptions", "Series Name", "User Name", "Dog's Name" };

    // Adding a row
    AttributeOperatorValueGui attributeOperatorValue1 =
      AttributeOperatorValueGui.createInstance("Attribute", operatorArray, 15);
    AttributeOperatorValueGui attributeOperatorValue2 =
      AttributeOperatorValueGui.createInstance(attributeArray, operatorArray, 15);

    attributeOperatorValuePanel.addRow(attributeOperatorValue1);
    attributeOperatorValuePanel.addRow(attributeOperatorValue2);

    testFrame.getContentPane().add(attributeOperatorValuePanel);
    testFrame.pack();
    GuiUtilities.centerWindow(testFrame);
    testFrame.show();
  }

  /**
   * Puts the new component at the old one's index with the same constraints, so row order and the
   * three-per-row count are kept.
   */
  public void replaceValueComponent(JComponent oldComponent, JComponent newComponent)
  {
    int i = getIndexOfComponent(oldComponent);
    // An unknown component leaves the panel unchanged.
    if (i < 0) {
      return;
    }
    GridBagConstraints constraints = mLayout.getConstraints(oldComponent);
    this.remove(oldComponent);
    // No revalidate is called here, unlike addRow and removeRow.
    add(newComponent, constraints, i);
  }

  private int getIndexOfComponent(Component component)
  {
    for (int i = 0; i<getComponentCount(); i++) {
      if (component == getComponent(i)) {
        return i;
      }
    }
    return -1;
  }
}
