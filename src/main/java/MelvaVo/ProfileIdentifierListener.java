/*
 * Call listener that also receives a ProfileIdentifierCollection through
 * onProfileIdentifiersLoaded.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.tools.lib.concurrent.CallListener;

public interface ProfileIdentifierListener extends CallListener
{
    void onProfileIdentifiersLoaded(ProfileIdentifierCollection profileIdentifiers);
}
