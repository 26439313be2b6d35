package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;

/**
 * Wire form of an {@link ApplicationContext} in the roaming profile protocol 2: its name.
 */
public class ApplicationContextTransferObject1 {
    private String mName;

    public ApplicationContextTransferObject1() {
        super();
    }

    public ApplicationContextTransferObject1(final ApplicationContext applicationContext) {
        // Only the name travels. The context is looked up again on reading.
        mName = applicationContext.getName();
    }

    public ApplicationContext readResolve() {
        // Looks the context up by name instead of building one. The name must be one that
        // getApplicationContextByName knows.
        return ApplicationContext.getApplicationContextByName(mName);
    }
}
