/*
 * Shows three mutually exclusive radio buttons that choose how the user will get a license. It
 * writes the choice into a DataModel as one of two tokens under STATE_SELECTION.
 * setLicenseOptionsLocked lets the caller remove the evaluation choice once a license is already
 * active.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.ModelProperty;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class LicensingOptionsPanel extends LabeledSeparatorPanel
{
    private JRadioButton loadLicenseButton;
    private JRadioButton annualLicenseButton;
    private JRadioButton evaluationLicenseButton;

    private LicensingOptionsPanel()
    {
        super("Licensing Options", "Please choose one of the options below.");

        ButtonGroup group;

        // A Box with axis 1 stacks the buttons vertically. Putting all three in one ButtonGroup
        // keeps exactly one selected, with evaluation as the default.
        Box b;
        (b = new Box(1)).add(evaluationLicenseButton =
                                 new JRadioButton("Obtain an evaluation license from Syrobex"));
        b.add(annualLicenseButton = new JRadioButton("Obtain an annual license from Syrobex"));
        b.add(loadLicenseButton = new JRadioButton("Load a license from disk"));
        (group = new ButtonGroup()).add(evaluationLicenseButton);
        group.add(annualLicenseButton);
        group.add(loadLicenseButton);
        evaluationLicenseButton.setSelected(true);
        add(b, "Center");
    }

    /**
     * The accessor argument is ignored; it only selects this public constructor, which delegates
     * to the private one.
     */
    public LicensingOptionsPanel(LicensingOptionsPanelAccessor accessor)
    {
        this();
    }

    /**
     * Locking disables the evaluation option and forces the annual option. Unlocking re-enables
     * evaluation but leaves the current selection unchanged.
     */
    public final void setLicenseOptionsLocked(boolean enable)
    {
        evaluationLicenseButton.setEnabled(!enable);
        if (enable)
        {
            annualLicenseButton.setSelected(true);
        }
    }

    public final void saveLicenseChoice(DataModel model)
    {
        ModelProperty property;
        Object value;
        // Loading from disk maps to stateTypeToken. Both the evaluation and the annual choice map
        // to pathTypeToken, so the model does not distinguish between those two.
        if (loadLicenseButton.isSelected())
        {
            property = ViewerProperties.STATE_SELECTION;
            value = ViewerProperties.stateTypeToken;
        }
        else
        {
            property = ViewerProperties.STATE_SELECTION;
            value = ViewerProperties.pathTypeToken;
        }
        model.setProperty(property, value);
    }
}
