/*
 * Wizard step that wraps LicensingOptionsPanel. It picks the next step from the user's choice,
 * which it stores in the shared LicensingContext.model, and locks the evaluation option when the
 * stored validation state is active.
 */
package MelvaVo;

import DataModels.DataModel;

public final class LicensingPanelDescriptor extends PanelDescriptor
{
    public static final String IDENTIFIER;

    public LicensingPanelDescriptor()
    {
        super(IDENTIFIER, new LicensingOptionsPanel((LicensingOptionsPanelAccessor) null));
    }

    /**
     * The panel's choice must be saved before the property is read back. The tokens are compared
     * by identity: disk loading leads to LicenseValues.IDENTIFIER, the other choices lead to
     * "InternetConnectionDescriptor", and any other value returns null.
     */
    public final Object getState()
    {
        ((LicensingOptionsPanel) component).saveLicenseChoice(LicensingContext.model);
        Object nextDescriptor = null;

        Object object = LicensingContext.model.getProperty(ViewerProperties.STATE_SELECTION);
        if (object == ViewerProperties.stateTypeToken)
        {
            nextDescriptor = LicenseValues.IDENTIFIER;
        }
        else if (object == ViewerProperties.pathTypeToken)
        {
            nextDescriptor = "InternetConnectionDescriptor";
        }
        return nextDescriptor;
    }

    public final Object getData()
    {
        return null;
    }

    public final void onHide()
    {
        DataModel model;
        // Reads the stored license state; if LicenseManager counts it as active, the evaluation
        // option is disabled and annual is selected.
        boolean locked = LicenseManager.isActiveState((LicenseState) (model = LicensingContext.model).getProperty(ViewerProperties.VALIDATION));
        ((LicensingOptionsPanel) component).setLicenseOptionsLocked(locked);
    }

    /**
     * The identifier is the license key prefix followed by "StatePanelDescriptor".
     */
    static
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(LicenseKeys.LICENSE_KEY_PREFIX);
        buffer.append("StatePanelDescriptor");
        IDENTIFIER = buffer.toString();
    }
}
