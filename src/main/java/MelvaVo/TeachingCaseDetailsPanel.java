/*
 * Shows a teaching case's metadata, with a row of toggle buttons, one per TeachingCaseView, above
 * a details area. Buttons are created once, but they are added to the top row only by showCase and
 * removed again by showCaseWithDefaultType or clearDetails. Each time a case is shown, the details
 * area is rebuilt as a DataModelInfoPanel, whose evaluator formats every property value. Button
 * clicks are passed unchanged to the CommandHandler, with the view's name as the action command.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.ModelProperty;

import GuiUtilities.Panel.DataModelInfoPanel;
import GuiUtilities.Util.EnhancedButtonGroup;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.tools.lib.html.HtmlUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.enums.EnumUtils;

/**
 * Class that displays a teaching case's metadata.
 */
public final class TeachingCaseDetailsPanel extends JPanel implements ActionListener
{
    private final CommandHandler handler;
    private JPanel typePanel;
    private EnhancedButtonGroup typeButtonGroup;
    /**
     * Maps each TeachingCaseView to its toggle button so that selectTypeButton can find the button
     * for a view.
     */
    private Map buttonsByType = new HashMap();
    private JPanel detailsPanel;


    public TeachingCaseDetailsPanel(CommandHandler handler)
    {
        this.handler = handler;
        initLayout();
    }


    private void initLayout()
    {
        createTypeButtons();
        createTypePanel();
        initDetailsPanel();

        setLayout(new BorderLayout());
        // A preferred height of 0 leaves the height to the parent's layout while fixing the
        // preferred width at 390.
        setPreferredSize(new Dimension(390, 0));

        add(BorderLayout.NORTH, typePanel);
        add(BorderLayout.CENTER, detailsPanel);
    }


    private void initDetailsPanel()
    {
        detailsPanel = new JPanel(new BorderLayout());

        Border outerBorder = new EmptyBorder(3, 3, 3, 3);
        Border titledBorder = new TitledBorder(" Case Details ");
        CompoundBorder innerBorder = new CompoundBorder(outerBorder, titledBorder);
        detailsPanel.setBorder(innerBorder);
    }


    private void createTypeButtons()
    {
        typeButtonGroup = new EnhancedButtonGroup();

        // Builds one button per enum constant, in the order EnumUtils returns them.
        List types = EnumUtils.getEnumList(TeachingCaseView.class);
        for (Iterator it = types.iterator(); it.hasNext();)
        {
            final TeachingCaseView type = (TeachingCaseView) it.next();
            addTypeButton(type);
        }
    }


    private void createTypePanel()
    {
        typePanel = new JPanel();
    }


    private void addTypeButton(TeachingCaseView type)
    {
        final JToggleButton button = new JToggleButton(type.displayName);
        // The action command carries the view's name, so the CommandHandler can tell which view
        // was clicked.
        button.setActionCommand(type.getName());
        button.addActionListener(this);
        typeButtonGroup.add(button);
        buttonsByType.put(type, button);
    }


    public void clearDetails()
    {
        clearTypePanel();
        detailsPanel.removeAll();
        revalidate();
    }


    private void setTypeButtonsEnabled(boolean enabled)
    {
        for (Iterator it = typeButtonGroup.getButtons().iterator(); it.hasNext();)
        {
            AbstractButton button = (AbstractButton) it.next();
            button.setEnabled(enabled);
        }
    }


    /**
     * Adds the type buttons if the row is empty, enables them and selects the button for the given
     * view. It then replaces the details, and revalidate makes the layout pick up the swapped
     * components.
     */
    public void showCase(TeachingCase teachingCase, TeachingCaseView type)
    {
        populateTypePanel();
        activateType(type);

        showDetails(teachingCase, type);
        revalidate();
    }


    /**
     * Removes the type buttons entirely and shows the case using the ALL view.
     */
    public void showCaseWithDefaultType(TeachingCase teachingCase)
    {
        clearTypePanel();
        showDetails(teachingCase, TeachingCaseView.ALL);
        revalidate();
    }


    private void activateType(TeachingCaseView type)
    {
        setTypeButtonsEnabled(true);
        selectTypeButton(type);
    }


    private void selectTypeButton(TeachingCaseView type)
    {
        AbstractButton button = (AbstractButton) buttonsByType.get(type);
        typeButtonGroup.setSelected(button, true);
    }


    private void showDetails(final TeachingCase teachingCase, final TeachingCaseView type)
    {
        detailsPanel.removeAll();
        Component detailsComponent = createDetailsComponent(teachingCase, type);
        detailsPanel.add(BorderLayout.CENTER, detailsComponent);
    }


    private Component createDetailsComponent(final TeachingCase teachingCase, final TeachingCaseView type)
    {
        DataModelInfoPanel.PropertyEvaluator evaluator = new DataModelInfoPanel.PropertyEvaluator()
        {
            public Object getValue(DataModel model, ModelProperty property)
            {
                Class valueClass = property.getValueClass();
                boolean isSummary = type.summaryProperties.contains(property);
                Object valueToDisplay;
                Object value = model.getProperty(property);

                // Formatting order: AccessLevel values show their label, collections are joined
                // with ", " (["a","b"] becomes "a, b"), summary properties are converted to HTML,
                // and anything else is shown as is.
                if (AccessLevel.class.isAssignableFrom(valueClass))
                {
                    AccessLevel lvl = (AccessLevel) value;
                    valueToDisplay = lvl.getLabel();
                }
                else
                {
                    if (Collection.class.isAssignableFrom(valueClass))
                    {
                        Collection values = (Collection) value;
                        valueToDisplay = StringUtils.join(values.iterator(), ", ");
                    }
                    else
                    {
                        if (isSummary)
                        {
                            valueToDisplay = HtmlUtils.toHtml(value);
                        }
                        else
                        {
                            valueToDisplay = value;
                        }
                    }
                }

                return valueToDisplay;
            }
        };
        DataModelInfoPanel panel = new DataModelInfoPanel(teachingCase, type.properties,
            type.summaryProperties, evaluator);
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        return panel;
    }


    private void clearTypePanel()
    {
        typePanel.removeAll();
    }


    /**
     * Adds the buttons only when the row is empty, so repeated showCase calls do not add them
     * twice. The grid has one row and one column per button.
     */
    private void populateTypePanel()
    {
        if (typePanel.getComponentCount() <= 0)
        {
            typePanel.setLayout(new GridLayout(1, typeButtonGroup.getButtonCount()));
            for (Iterator it = typeButtonGroup.getButtons().iterator(); it.hasNext();)
            {
                AbstractButton button = (AbstractButton) it.next();
                typePanel.add(button);
            }
        }
    }


    public void actionPerformed(ActionEvent e)
    {
        handler.handleAction(e);
    }
}
