/*
 * Declares operations on stored user profiles: listing, creating from a template identifier and
 * version, removing, restoring, updating and looking up by category. Every operation except the
 * category lookup declares checked communication, authorization and unsupported-protocol
 * exceptions, plus profile-state exceptions where they apply.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.ProfileDeletedException;
import com.syrobex.roamingprofiles.ProfileModificationException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;

import java.util.prefs.BackingStoreException;

public interface ProfileAccessor {
    public ProfileIdentifierCollection listProfiles() throws CommunicationException,
            AuthorizationException, UnsupportedProtocolException;

    public void removeProfile(ProfileIdentifier profileId)
            throws CommunicationException, AuthorizationException,
            UnsupportedProtocolException, ProfileNotFoundException;

    /**
     * Takes both an identifier and a template identifier and returns a ProfileIdentifier; besides
     * not-found, it declares the conflict, deleted and modification exceptions.
     */
    public ProfileIdentifier createProfile(ProfileIdentifier profileId,
                                           RoamingTemplateIdentifier templateId, String version)
            throws CommunicationException, AuthorizationException,
            UnsupportedProtocolException, ProfileNotFoundException, ProfileConflictException,
            ProfileDeletedException, ProfileModificationException;

    public void restoreProfile(ProfileIdentifier profileId)
            throws CommunicationException, AuthorizationException,
            UnsupportedProtocolException, ProfileDeletedException, ProfileNotFoundException;

    /**
     * Declares no checked exceptions, unlike every other method here, so an implementation cannot
     * report a communication failure through a checked exception.
     */
    public ProfileIdentifier findProfileByCategory(Category category);

    /**
     * The only method that also declares BackingStoreException from java.util.prefs.
     */
    public void updateProfile(ProfileIdentifier identifier)
            throws ProfileConflictException, ProfileDeletedException,
            ProfileModificationException, CommunicationException,
            AuthorizationException, UnsupportedProtocolException,
            BackingStoreException;
}
