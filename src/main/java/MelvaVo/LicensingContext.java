package MelvaVo;

import DataModels.DataModel;

/**
 * The data model of the licensing wizard that is running, shared by its pages.
 */
public final class LicensingContext
{
    /**
     * Set by every LicensingWizard constructor, so a wizard created later replaces the earlier
     * model.
     */
    public static DataModel model;

    private LicensingContext()
    {
    }
}
