/*
 * Checks where three custom layout helpers put components. ParagraphLayout aligns fields after the
 * widest label, GridBagPanelBuilder assigns grid cells from named prototype constraints under a
 * row strategy, and GridLayoutPlus sizes each column and row to its largest member. Components are
 * fixed-size panels from box, and positions are read after doLayout or from the layout's stored
 * constraints.
 */
package GuiUtilities.Layouts;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class LayoutTest
{
  /**
   * A panel with a fixed preferred size stands for any component.
   */
  private static JComponent box(int width, int height)
  {
    JPanel c = new JPanel();
    c.setPreferredSize(new Dimension(width, height));
    return c;
  }

  @Test
  public void paragraphLayoutAlignsFieldsAfterTheWidestLabel()
  {
    JPanel panel = new JPanel(new ParagraphLayout(5, 5, 10, 4, 8, 2));
    JComponent shortLabel = box(30, 20), longLabel = box(60, 20);
    JComponent field = box(50, 20), stretched = box(40, 20), nextLine = box(50, 20);
    panel.add(shortLabel, ParagraphLayout.NEW_PARAGRAPH);
    panel.add(field);
    panel.add(longLabel, ParagraphLayout.NEW_PARAGRAPH);
    panel.add(stretched, ParagraphLayout.STRETCH_H);
    panel.add(nextLine, ParagraphLayout.NEW_LINE);

    // margins 5, label column 60, major gaps 10 and 8, minor vertical gap 2
    assertEquals(new Dimension(5 + 60 + 10 + 50 + 5, 5 + 20 + 8 + 20 + 2 + 20 + 5), panel.getPreferredSize());
    panel.setSize(300, 200);
    panel.doLayout();
    // Fields start at x 5 + 60 + 10 = 75. The second paragraph starts at y 5 + 20 + 8 = 33 and the
    // new line at y 33 + 20 + 2 = 55. The stretched field fills to the right margin, 300 - 5 - 75
    // = 220 wide.
    assertEquals(new Rectangle(5, 5, 30, 20), shortLabel.getBounds());
    assertEquals(new Rectangle(75, 5, 50, 20), field.getBounds());
    assertEquals(new Rectangle(75, 33, 300 - 5 - 75, 20), stretched.getBounds());
    assertEquals(new Rectangle(75, 55, 50, 20), nextLine.getBounds());
  }

  @Test
  public void gridBagPanelBuilderPutsLabelsAndFieldsInRows()
  {
    GridBagConstraints label = new GridBagConstraints();
    label.gridx = 0;
    GridBagConstraints field = new GridBagConstraints();
    field.gridx = 1;
    GridBagPanelBuilder builder = new GridBagPanelBuilder(new JPanel(), new GridBagPanelBuilder.NextRowLayoutStrategy());
    builder.addPrototype("label", label);
    builder.addPrototype("field", field);
    JLabel l1 = new JLabel("a"), l2 = new JLabel("b");
    JComponent f1 = box(10, 10), checkBox = box(10, 10), f2 = box(10, 10);
    builder.add("label", l1);
    builder.add("field", f1);
    builder.add("field", checkBox);
    builder.add("label", l2);
    builder.add("field", f2);

    GridBagLayout layout = (GridBagLayout) builder.getPanel().getLayout();
    int[][] cells = { cell(layout, l1), cell(layout, f1), cell(layout, checkBox), cell(layout, l2), cell(layout, f2) };
    // A field after a field goes to the next row in the same column, and a label after them opens
    // a row below the last one used, giving row 2.
    assertEquals("[0,0][1,0][1,1][0,2][1,2]", text(cells));

    // one row: each component in the next column
    GridBagPanelBuilder row = new GridBagPanelBuilder(new JPanel(), new GridBagPanelBuilder.OneRowLayoutStrategy());
    // Adding f1 and f2 to the new panel moves them out of the first one, so the first layout had
    // to be checked before this.
    row.addPrototype("field", field);
    row.add("field", f1);
    row.add("field", f2);
    GridBagLayout rowLayout = (GridBagLayout) row.getPanel().getLayout();
    assertEquals("[0,0][1,0]", text(new int[][] { cell(rowLayout, f1), cell(rowLayout, f2) }));
  }

  private static int[] cell(GridBagLayout layout, JComponent c)
  {
    GridBagConstraints constraints = layout.getConstraints(c);
    return new int[] { constraints.gridx, constraints.gridy };
  }

  private static String text(int[][] cells)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < cells.length; i++)
    {
      b.append('[').append(cells[i][0]).append(',').append(cells[i][1]).append(']');
    }
    return b.toString();
  }

  @Test
  public void gridLayoutPlusSizesEachColumnAndRowToItsLargest()
  {
    JPanel panel = new JPanel(new GridLayoutPlus(0, 2, 3, 4));
    JComponent a = box(10, 5), b = box(30, 7), c = box(20, 9);
    panel.add(a);
    panel.add(b);
    panel.add(c);
    // With two columns, a and c share column 0 (width 20) and b has column 1 (width 30). Rows are
    // 7 and 9 high, and with gaps 3 and 4, b sits at x 23 and c at y 11.
    assertEquals(new Dimension(20 + 3 + 30, 7 + 4 + 9), panel.getPreferredSize());
    panel.setSize(panel.getPreferredSize());
    panel.doLayout();
    assertEquals(new Rectangle(23, 0, 30, 7), b.getBounds());
    assertEquals(new Rectangle(0, 11, 20, 9), c.getBounds());
  }
}
