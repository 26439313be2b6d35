/*
 * Shows one labeled row per model property in a read-only panel. Each value is fetched through the
 * supplied evaluator, turned to text, and handed to InfoPanelBuilder, which lays labels and values
 * out in a grid. Properties in the multiline set with non-empty text get a full-width scrolling
 * HTML view, while the rest get a wrapped text area. All layout happens once, inside the
 * constructor.
 */
package GuiUtilities.Panel;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.awt.Color;
import java.awt.Insets;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DataModelInfoPanel extends JPanel {

  private final DataModel mModel;
  private final Collection mProperties;
  private final Collection mMultilineProperties;
  private final PropertyEvaluator mPropertyEvaluator;

  /**
   * Reads each property straight from the model; other evaluators can compute or reformat values
   * instead.
   */
  public static class DefaultPropertyEvaluator implements PropertyEvaluator {

    @Override public Object getValue(DataModel builder, ModelProperty property) {
      return builder.getProperty(property);
    }
  }

  public interface PropertyEvaluator {
    public Object getValue(DataModel builder, ModelProperty property);
  }

  public DataModelInfoPanel(final DataModel model, Collection properties,
                            Collection multilineProperties, PropertyEvaluator propertyEvaluator) {
    mModel = model;
    mProperties = properties;
    mMultilineProperties = multilineProperties;
    mPropertyEvaluator = propertyEvaluator;
    initGui();
  }

  private void initGui() {
    // The bottom inset of 10 leaves a wider gap below each label and value than the builder's
    // default of 2.
    InfoPanelBuilder builder = new InfoPanelBuilder(this, new Insets(2, 4, 10, 0));

    for (Iterator iter = mProperties.iterator(); iter.hasNext();) {
      final ModelProperty property = (ModelProperty) iter.next();
      final Object value = mPropertyEvaluator.getValue(mModel, property);
      final String valueText = InfoPanelBuilder.valueToText(value);
      // An empty value never gets the large view, so a multiline property whose value is null
      // falls back to a plain text area.
      final boolean largeField = mMultilineProperties.contains(property) &&
          valueText.length() > 0;

      builder.addLabel(property.getDescription(), true);
      builder.addValue(value, new InfoPanelBuilder.TextComponentFactory() {
        public JComponent createComponent(Object value) {
          if (largeField) {
            JEditorPane editorPane = new JEditorPane("text/html", valueText);
            editorPane.setEditable(false);
            editorPane.setBackground(Color.LIGHT_GRAY);
            JScrollPane scrollPane = new JScrollPane(editorPane);
            scrollPane.setMinimumSize(editorPane.getPreferredSize());
            scrollPane.setPreferredSize(editorPane.getPreferredSize());
            return scrollPane;
          } else {
            return InfoPanelBuilder.createTextArea(valueText, true);
          }
        }
      }, largeField);
    }
    builder.addFiller();
  }

}
