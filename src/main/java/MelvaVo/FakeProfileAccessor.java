/*
 * Keeps profile identifiers mapped to template identifiers and answers profile calls from that
 * map. Every method except findProfileByCategory starts with call(), which sleeps and may then
 * throw, so another thread can slow or break the store through the two volatile fields. All
 * methods are synchronized and the sleep runs under the lock, so concurrent callers queue and each
 * waits its own delay.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A profile store kept in memory, for trying the profile manager dialog without a roaming
 * profile server: every call waits delayMillis, and fails as a broken connection while
 * communicationBroken is set.
 */
public final class FakeProfileAccessor implements ProfileAccessor
{
    private static final String USER = "demo";

    /**
     * Volatile so a value set by another thread is seen by the next call without the lock; a
     * negative value makes Thread.sleep throw IllegalArgumentException.
     */
    public volatile long delayMillis = 0;
    public volatile boolean communicationBroken = false;

    /**
     * A LinkedHashMap keeps insertion order, so listing and category lookup see profiles in the
     * order they were added.
     */
    private final Map profiles = new LinkedHashMap();

    /**
     * One profile for each of the general and layout categories, on the default templates.
     */
    public static FakeProfileAccessor createDefault()
    {
        FakeProfileAccessor accessor = new FakeProfileAccessor();
        Category[] categories = { ViewerSettingKeys.generalCategory, ViewerSettingKeys.layoutCategory };
        for (int i = 0; i < categories.length; i++)
        {
            // Both default profiles share the name "Default" and the same user and differ only in
            // category.
            accessor.profiles.put(new ProfileIdentifier("Default", USER, categories[i], ViewerSettingKeys.applicationContext),
                new RoamingTemplateIdentifier("Default", categories[i], ViewerSettingKeys.applicationContext));
        }
        return accessor;
    }

    private void call() throws CommunicationException
    {
        try
        {
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before turning the interruption into a communication
            // failure.
            Thread.currentThread().interrupt();
            throw new CommunicationException(e);
        }
        // Checked after the sleep, so a broken connection still costs the full delay.
        if (communicationBroken)
        {
            throw new CommunicationException("Communication broken");
        }
    }

    public synchronized ProfileIdentifierCollection listProfiles() throws CommunicationException
    {
        call();
        ProfileIdentifierCollection result = new ProfileIdentifierCollection();
        for (Iterator it = profiles.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            result.put((ProfileIdentifier) entry.getKey(), (RoamingTemplateIdentifier) entry.getValue());
        }
        return result;
    }

    public synchronized void removeProfile(ProfileIdentifier profileId) throws CommunicationException, ProfileNotFoundException
    {
        call();
        if (profiles.remove(profileId) == null)
        {
            throw new ProfileNotFoundException(profileId.getProfileName());
        }
    }

    public synchronized ProfileIdentifier createProfile(ProfileIdentifier profileId, RoamingTemplateIdentifier templateId, String version)
        throws CommunicationException, ProfileConflictException
    {
        call();
        // A duplicate identifier is refused, and the stored template stays as it was.
        if (profiles.containsKey(profileId))
        {
            throw new ProfileConflictException(profileId.getProfileName());
        }
        profiles.put(profileId, templateId);
        return profileId;
    }

    public synchronized void restoreProfile(ProfileIdentifier profileId) throws CommunicationException, ProfileNotFoundException
    {
        call();
        // Only existence is checked; nothing stored changes.
        if (!profiles.containsKey(profileId))
        {
            throw new ProfileNotFoundException(profileId.getProfileName());
        }
    }

    public synchronized ProfileIdentifier findProfileByCategory(Category category)
    {
        for (Iterator it = profiles.keySet().iterator(); it.hasNext();)
        {
            ProfileIdentifier id = (ProfileIdentifier) it.next();
            // Categories are compared by identity, and the first match in insertion order wins;
            // this lookup skips call(), so it never waits or fails.
            if (id.getCategory() == category)
            {
                return id;
            }
        }
        return null;
    }

    public synchronized void updateProfile(ProfileIdentifier identifier) throws CommunicationException
    {
        call();
    }
}
