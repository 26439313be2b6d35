/*
 * Fills a caller's panel with a two-column GridBagLayout form, with labels in column 0 and values
 * in column 1. One row counter is shared by all add methods. Labels are placed at the current row
 * without advancing it, so each addLabel must be followed by an addValue, which does advance the
 * row. Separators and the trailing filler each take a whole row. Value components come from a
 * TextComponentFactory, so callers can replace the default read-only text area.
 */
package GuiUtilities.Panel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Builds a panel with labels and values in a GridBagLayout.
 */
public class InfoPanelBuilder {

  public static final class TextAreaFactory implements TextComponentFactory {

    private final boolean mWrapWords;

    public TextAreaFactory(boolean wrapWords) {
      mWrapWords = wrapWords;
    }

    public JComponent createComponent(Object value) {
      return createTextArea(value, mWrapWords);
    }
  }

  public interface TextComponentFactory {
    public JComponent createComponent(Object value);
  }

  public static final TextComponentFactory DEFAULT_TEXT_AREA_FACTORY = new TextAreaFactory(false);

  private static final Insets COMPONENT_INSETS = new Insets(2, 4, 2, 0);
  private static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

  private final JPanel mPanel;
  private final Insets mInsets;
  /**
   * Next free grid row; only addSeparator, addValue and addFiller advance it.
   */
  private int mGridY = 0;

  public InfoPanelBuilder(JPanel panel) {
    this(panel, COMPONENT_INSETS);
  }

  public InfoPanelBuilder(JPanel panel, Insets insets) {
    mPanel = panel;
    mInsets = insets;

    // Replaces whatever layout the panel had, since every add method places components with
    // GridBagConstraints.
    panel.setLayout(new GridBagLayout());

  }

  public void addSeparator(JLabel label) {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = mGridY++;
    // Spans both columns so the separator stretches across the label and value columns.
    constraints.gridwidth = 2;

    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;

    mPanel.add(getLabeledSeparator(label), constraints);
  }

  private JPanel getLabeledSeparator(JLabel label) {
    JPanel panel = new JPanel(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = mInsets;
    panel.add(label, constraints);

    constraints.gridx = 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    
    panel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

    return panel;
  }

  public void addLine(String label, Object value) {
    addLabel(label, false);
    addValue(value);
  }

  public void addLabel(String label, boolean topAligned) {
    JLabel jLabel = new JLabel(new StringBuffer().append(label).append(":").toString());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = mGridY;
    // Labels that are not top-aligned sit at the right edge of their cell, next to their value.
    constraints.anchor = topAligned ? GridBagConstraints.NORTHWEST : GridBagConstraints.NORTHEAST;
    constraints.insets = mInsets;
    mPanel.add(jLabel, constraints);
  }

  public void addValue(Object value) {
    addValue(value, DEFAULT_TEXT_AREA_FACTORY, false);
  }

  public void addValue(Object value, TextComponentFactory factory, boolean fillRemainingSpace) {
    JComponent component = factory.createComponent(value);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = fillRemainingSpace ? 0 : 1;
    constraints.gridwidth = fillRemainingSpace ? 2 : 1;
    // A full-width value moves to the next row so its label stays alone above it. For example,
    // with mGridY at 3 the label goes to row 3, the value spans columns 0 and 1 at row 4, and
    // mGridY ends at 5.
    if (fillRemainingSpace) {
      mGridY++;
    }
    constraints.gridy = mGridY++;
    constraints.weightx = 1;
    // Scroll panes claim extra vertical space in proportion to their preferred height, so 300
    // pixels gives a weight of 20; other components get none.
    constraints.weighty = component instanceof JScrollPane ?
        ((JScrollPane) component).getPreferredSize().getHeight() / 15 : 0D;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = mInsets;
    mPanel.add(component, constraints);
  }

  public void addFiller() {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = mGridY++;
    // When added last, this glue row takes spare height so the rows above stay at the top, though
    // rows holding scroll panes still share it by weight.
    constraints.weighty = 1;
    mPanel.add(Box.createVerticalGlue(), constraints);
  }

  /**
   * creates a text area containing the string representation of the given values and returns it
   *
   * @param value    value;
   * @param wordWrap whether the text area should word wrap lines after the last complete word
   * @return JTextComponent text area containing the string representation of the value
   */
  public static JTextComponent createTextArea(Object value, boolean wordWrap) {
    JTextArea textarea = new JTextArea(valueToText(value));
    textarea.setWrapStyleWord(wordWrap);
    // Lines always wrap; wordWrap only chooses whether breaks fall between words or at any
    // character.
    textarea.setLineWrap(true);
    textarea.setForeground(Color.BLUE);
    textarea.setOpaque(false);
    textarea.setEditable(false);
    textarea.setBorder(EMPTY_BORDER);
    return textarea;
  }

  public static String valueToText(Object value) {
    return value == null ? "" : value.toString();
  }
}
