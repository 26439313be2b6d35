/*
 * Manages a user's roaming profiles through the service object returned by createServices, which
 * is called again for each operation. rethrowServiceException narrows a ServiceException from any
 * remote call into a communication, authorization or protocol exception, and wraps any other kind
 * in a CommunicationException. Profile-specific exceptions pass through unchanged. Listing adds to
 * the stored profiles one entry per default-category template the user has no profile for.
 * Creating copies an existing profile, or a blank template-backed one, under a new name. Restoring
 * and updating treat the user's current profile for a category specially.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.ProfileDeletedException;
import com.syrobex.roamingprofiles.ProfileModificationException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;

public final class RoamingProfileManager implements ProfileAccessor
{
   private final ModalityToolConfig session;
   private final ViewerSession context;

   public RoamingProfileManager(ViewerSession context)
   {
      session = context.preferenceStore;
      this.context = context;
   }

   public final void removeProfile(ProfileIdentifier tmpId) throws CommunicationException, AuthorizationException,
         UnsupportedProtocolException, ProfileNotFoundException
   {
      try 
      {
         session.profileServices.createServices().deleteProfile(tmpId);
      } catch (ProfileNotFoundException e) 
      {
         throw e;
      } catch (ServiceException e) 
      {
         rethrowServiceException(e);
      }
   }

   /**
    * Always throws: either the exception cast back to one of the three declared types, or a new
    * CommunicationException that wraps any other kind.
    */
   private static void rethrowServiceException(ServiceException e) throws CommunicationException, AuthorizationException,
                                                                  UnsupportedProtocolException
   {
      if (e instanceof CommunicationException)
      {
         throw (CommunicationException)e;
      }
      if (e instanceof AuthorizationException)
      {
         throw (AuthorizationException)e;
      }
      if (e instanceof UnsupportedProtocolException)
      {
         throw (UnsupportedProtocolException)e;
      }
      throw new CommunicationException(e);
   }

   public final ProfileIdentifier createProfile(ProfileIdentifier tmpId, RoamingTemplateIdentifier templateId,
         String newName) throws CommunicationException, AuthorizationException, UnsupportedProtocolException,
                                            ProfileNotFoundException, ProfileConflictException,
                                            ProfileDeletedException, ProfileModificationException
   {
      try 
      {
         RoamingProfileServices2 service = session.profileServices.createServices();
         
         UserProfile profile = null;
         try 
         {
            // If no profile exists under tmpId, a blank profile backed by the named template is
            // used instead, so creation still goes ahead.
            profile = service.getProfile(tmpId).getUserProfile();
         } catch (ProfileNotFoundException e) 
         {
            profile = new UserProfile(tmpId, templateId.getTemplateName());
         }
        
         // The copy keeps the source's preference map and backing template but takes the new name,
         // and all of its timestamps are set to the current time before it is saved.
         ProfileIdentifier newId = profile.getProfileIdentifier().changeName(newName);
         UserProfile newProfile = new UserProfile(newId, profile.getPreferenceMap(), 
                                                  profile.getBackingTemplateName());
         
         UserProfileMediator.setAllTimestamps(newProfile, System.currentTimeMillis());
         
         service.setProfile(newProfile);
         
         return newId;
      } catch (ProfileConflictException e) 
      {
         throw e;
      } catch (ProfileDeletedException e) 
      {
         throw e;
      } catch (ProfileModificationException e) 
      {
         throw e;
      } catch (ServiceException e) 
      {
         rethrowServiceException(e);
      }
      // Never reached, because rethrowServiceException always throws. The return only satisfies
      // Java's rule that every path returns a value.
      return null;
   }

   public final ProfileIdentifierCollection listProfiles() throws CommunicationException,
                                                                  AuthorizationException,
                                                                  UnsupportedProtocolException
   {
      try 
      {
         ProfileIdentifierCollection result = session.profileServices.createServices().getProfileIdentifiers(
               session.userDn, ViewerSettingKeys.applicationContext);
         // Adds identifiers for templates the user has no profile for yet. A ServiceException from
         // these template queries is handled by the catch below.
         addMissingTemplateProfiles(result);
         return result;
      } catch (ServiceException e) 
      {
         rethrowServiceException(e);
         return new ProfileIdentifierCollection();
      }
   }

   private void addMissingTemplateProfiles(ProfileIdentifierCollection result) throws ServiceException
   {
      List categories = UserPreferenceUtilities.getDefaultCategories();
      for (Iterator categoryIt = categories.iterator(); categoryIt.hasNext();) 
      {
         Category category = (Category) categoryIt.next();
         Set templateIds = session.profileServices.createServices().getAllTemplateAttributes(ViewerSettingKeys.applicationContext, category).getTemplateIdentifiers();
         for (Iterator it = templateIds.iterator(); it.hasNext();) 
         {
            RoamingTemplateIdentifier templateId = (RoamingTemplateIdentifier) it.next();
            // The candidate id combines the template's name, category and context with the user's
            // DN. It is added only when no equal identifier is present, so existing profiles take
            // precedence.
            ProfileIdentifier profileId = new ProfileIdentifier(templateId.getTemplateName(), session.userDn, templateId.getCategory(), 
                     templateId.getApplicationContext());
            if (!result.containsProfileIdentifier(profileId))
            {
               result.put(profileId, templateId);
            }
         }
      }
   }

   public final void restoreProfile(final ProfileIdentifier tmpId) throws CommunicationException,
         AuthorizationException, UnsupportedProtocolException, ProfileDeletedException
   {
      try 
      {
         // Deletes the stored profile first and then closes the workspace on the event thread.
         session.deleteProfile(tmpId);
         UserPreferenceUtilities.runOnEventThread(new Runnable() {
            public final void run()
            {
               UserPreferenceUtilities.closeWorkspace(RoamingProfileManager.this.context);
            }
         });
      } catch (ProfileDeletedException e) 
      {
         throw e;
      } catch (ServiceException e) 
      {
         rethrowServiceException(e);
      } catch (BackingStoreException e)
      {
         // A BackingStoreException is only logged, and the method then returns normally, so the
         // caller gets no error.
         DebugLog.exception("Error while accessing the backing store. Cannot recover from this error! " +
               "Viewer preferences may now be in an unknown state!", e);
      }
   }
   
   /**
    * Builds the identifier of the profile currently chosen for the category from the stored
    * profile name and the user's DN, without calling the service.
    */
   public final ProfileIdentifier findProfileByCategory(Category category)
   {
      final String dn = session.userDn;
      final String name = UserPreferenceUtilities.getProfileValue(dn, category);
      return new ProfileIdentifier(name, dn, category, ViewerSettingKeys.applicationContext);
   }
   
   public final void updateProfile(ProfileIdentifier tmpId) throws CommunicationException, AuthorizationException,
   UnsupportedProtocolException, ProfileConflictException, ProfileDeletedException, ProfileModificationException,
   BackingStoreException
   {
      final Category category = tmpId.getCategory();
      // If tmpId is the user's current profile for its category, the category is reset locally.
      // Otherwise the stored profile is pruned and saved again.
      if(findProfileByCategory(category).equals(tmpId))
      {
         session.resetCategory(category);
         // Unlike in restoreProfile, the workspace is closed directly on the calling thread here.
         UserPreferenceUtilities.closeWorkspace(context);
      } else
      {
         resaveProfile(tmpId);
      }
   }
   
   private void resaveProfile(ProfileIdentifier tmpId) throws ProfileConflictException, ProfileDeletedException,
                                                             ProfileModificationException, CommunicationException,
                                                             AuthorizationException, UnsupportedProtocolException
   {
      try 
      {
         RoamingProfileServices2 service = session.profileServices.createServices();
         ProfileTemplatePair p = service.getProfile(tmpId);
         UserProfile profile = p.getUserProfile();
         // The fetched profile is pruned in place and then written back.
         UserProfileMediator.pruneProfile(profile);
         service.setProfile(profile);
      } catch (ProfileNotFoundException e) 
      {
         //Can't resave a profile that doesn't exist.
      } catch (ProfileConflictException e) 
      {
         throw e;
      } catch (ProfileDeletedException e) 
      {
         throw e;
      } catch (ProfileModificationException e) 
      {
         throw e;
      } catch (ServiceException e) {
         rethrowServiceException(e);
      }
   }
}
