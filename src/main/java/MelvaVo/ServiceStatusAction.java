package MelvaVo;

import javax.swing.Icon;

public abstract class ServiceStatusAction extends PanelDescriptor
{    
    /**
     * Updates the navigation buttons according to the validation status.
     */
    public final void updateState()
    {
        boolean ok;
        ok = isStatusOk();
        // While the status is invalid, only Back and Cancel are enabled; once it is valid, only
        // Next is.
        navigator.setBackEnabled(!ok);
        navigator.setCancelEnabled(!ok);
        navigator.setNextEnabled( ok);
    }

    private boolean isStatusOk()
    {
        Object status;
        status = navigator.properties.getProperty( ViewerProperties.VALIDATION);
        // The stored property is cast directly, so a value that is not a LicenseState throws
        // ClassCastException.
        return LicenseManager.isActiveState((LicenseState) status);        
    }

    /**
     * Returns the ok icon if the status is ok, otherwise the warning icon.
     */
    public final Icon getStatusIcon()
    {
        if ( isStatusOk())
        {
            return IconLoader.getIcon("ok.png");
        }
        else
        {
            return IconLoader.getIcon("warning.png");
        }
    }
}
