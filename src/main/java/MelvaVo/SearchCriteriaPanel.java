/*
 * Panel that shows one attribute, operator and value row for each search criterion definition and
 * reads the rows back as RowValue objects. Row i is built from, and read against, criteria entry
 * i, so row order must match list order.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.AbstractCriteriaPanel;
import GuiUtilities.Util.AttributeOperatorValueGui;
import GuiUtilities.Util.AttributeOperatorValuePanel;
import GuiUtilities.Util.RowValue;
import GuiUtilities.Util.SearchCriterionDefinition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;

/*
 * SearchCriteriaPanel encapsulates the drawing and setting of the search
 * criteria.
 */
public final class SearchCriteriaPanel extends AbstractCriteriaPanel
{
    private List                    				criteria;
    private AttributeOperatorValuePanel             rowPanel;

    public SearchCriteriaPanel(List criteria)
    {
        // Copied and wrapped unmodifiable so later changes to the caller's list cannot break the
        // match between rows and criteria.
        this.criteria = Collections.unmodifiableList(new ArrayList(criteria));
        buildLayout();
    }

    private void buildLayout()
    {
        rowPanel = new AttributeOperatorValuePanel();
        Iterator iter = criteria.iterator();
        while (iter.hasNext())
        {
            SearchCriterionDefinition def = (SearchCriterionDefinition)iter.next();
            // Each row starts with the definition's label and operator list.
            AttributeOperatorValueGui rowGui = AttributeOperatorValueGui.createInstance(
                    def.getAttributeLabel(), def.getOperatorList(), 10);            
            
            rowPanel.addRow(rowGui);
        }
        this.setLayout(new GridBagLayout());
        // The rows take full width at the top, and glue in the row below absorbs the remaining
        // height so the rows stay at the top.
        GridBagBuilder b = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        add(rowPanel, b.setLocation(0, 0).getConstraints());
        add(Box.createGlue(), b.setLocation(0, 1)
            .setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
    }

    public final RowValue[] getRows()
    {
        // An empty criteria list gives an empty array.
        RowValue[] rows = new RowValue[rowPanel.getNumberOfRows()];
        for (int i = 0; i < rows.length; i++)
        {
            AttributeOperatorValueGui rowGui = rowPanel.get(i);
            // The attribute comes from the definition, while operator and value come from what the
            // user set in the row.
            rows[i] = new RowValue(((SearchCriterionDefinition)criteria.get(i)).getAttribute(),
                                        rowGui.getOperatorValue(), rowGui.getValue());
        }
        return rows;
    }

    public final void reset()
    {
        for (int i = 0; i < rowPanel.getNumberOfRows(); i++)
        {
            AttributeOperatorValueGui rowGui = rowPanel.get(i);
            // Clears only the value; the chosen operator is kept and the label is set again from
            // the definition.
            rowGui.updateGui(((SearchCriterionDefinition)criteria.get(i)).getAttributeLabel(),
                            rowGui.getOperatorValue(), "");
        }
    }
}
