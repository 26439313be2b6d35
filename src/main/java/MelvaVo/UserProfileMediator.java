/*
 * Wraps a roaming UserProfile as a path-keyed preference store whose edits are pushed to a remote
 * backing store. setValue and remove mark the profile dirty and schedule at most one pending
 * ProfileFlusher. flush copies the profile under the object lock, then sends the copy outside that
 * lock while holding flushLock, so flushes run one at a time without blocking readers during the
 * remote call. A revision conflict adopts the server's profile once and fires a TextEvent; a
 * second consecutive conflict is dropped. A lazily built PathTree answers child and name queries
 * and is discarded when the key set changes.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventDispatcher;

import com.caucho.burlap.client.BurlapRuntimeException;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

public final class UserProfileMediator
  implements PreferenceStore
{
  public final ProfileIdentifier identifier;
  private final RoamingProfileServiceProvider backingStore;
  private UserProfile profile;
  private ProfileFlusher flushTimer;
  private EventDispatcher eventDispatcher;
  /**
   * Held across the whole flush, remote call included; the object lock is only ever taken inside
   * it, never before it.
   */
  private Object flushLock = new Object();
  private boolean flushEnabled = true;

  /**
   * Set after a resolved conflict and cleared by a successful flush or by a second conflict, which
   * is then not resolved.
   */
  private boolean lastFlushConflicted = false;
  public RoamingTemplate template;
  /**
   * Null means ensureIndex must rebuild it from the current keys before the next query.
   */
  private PathTree pathIndex;
  /**
   * True while local edits are unsent; flush clears it before the remote call and markDirty sets
   * it again on failure.
   */
  private boolean dirty = false;

  public UserProfileMediator(RoamingProfileServiceProvider store, ProfileTemplatePair pair, EventDispatcher dispatcher) {
    this.backingStore = store;
    this.profile = pair.getUserProfile();
    this.identifier = this.profile.getProfileIdentifier();
    this.template = pair.getAssociatedTemplate();
    this.eventDispatcher = dispatcher;

    // Timestamps later than the current clock are lowered to it: with now at 1500, a stored 2000
    // becomes 1500 while 1000 stays.
    clampTimestamps(this.profile, now());
  }

  public final synchronized ProfileIdentifier getIdentifier()
  {
    return this.identifier;
  }

  public final synchronized String getValue(KeyPath key) {
    return this.profile.get(key.toStoredString());
  }

  public final synchronized void setValue(KeyPath key, String value) {
    // Equal values, including both null, return early, so a no-op write schedules no flush.
    if (StringUtils.equals(value, getValue(key))) return;
    // A new key changes the key set, so the index is dropped; overwriting an existing key keeps
    // it.
    if (this.profile.get(key.toStoredString()) == null)
      this.pathIndex = null;
    // Scheduling before the put is harmless because both run under this lock, so a flush cannot
    // copy the profile in between.
    onChanged();
    this.profile.put(key.toStoredString(), value);
  }

  private synchronized void onChanged() {
    scheduleFlush();
  }

  private synchronized void scheduleFlush()
  {
    markDirty();

    // Only one flusher is pending at a time; later edits just set dirty and are carried by the one
    // already scheduled.
    if (this.flushTimer != null) return;
    this.flushTimer = new ProfileFlusher(this);
    this.flushTimer.schedule();
  }

  private synchronized void markDirty() {
    this.dirty = true;
  }

  public final synchronized void remove(KeyPath node)
  {
    // When removeKey returns null, nothing is marked dirty and the index is kept.
    if (this.profile.removeKey(node.toStoredString()) == null) return;
    this.pathIndex = null;
    onChanged();
  }

  public final synchronized Set keys()
  {
    Transformer mapping = new Transformer() {
      public final Object transform(Object key) {
        return new KeyPath((String)key);
      }
    };
    // A new set of new KeyPath objects, so changing it does not touch the profile's own key set.
    return new HashSet(CollectionUtilities.collect(this.profile.keySet(), mapping));
  }

  public void flush()
    throws BackingStoreException
  {
    UserProfile copy;
    synchronized (this.flushLock) {
      synchronized (this) {
        // With auto flush off this throws FlushDisabledException before any state changes.
        checkFlushEnabled();

        // A pending scheduled flush is cancelled because this call already covers its work.
        if (this.flushTimer != null) {
          this.flushTimer.cancel();
          this.flushTimer = null;
        }
        if (!this.dirty) {
          return;
        }

        // Dirty is cleared before sending, so edits made during the remote call set it again and
        // go out on a later flush.
        this.dirty = false;

        // The copy is what gets sent; the live profile stays editable while the remote call runs.
        copy = new UserProfile(this.profile);
      }
      try
      {
        DebugLog.trace(new StringBuffer().append("Flushing user profile to remote backing store.... ").append(copy).toString());

        RoamingProfileServices2 services = this.backingStore.createServices();
        if (services == null) {
          // Re-marking dirty before throwing keeps the unsent edits for a later flush; the
          // ServiceException, Burlap and generic catches do the same.
          markDirty();
          throw new BackingStoreException("Could not get RoamingProfileServices interface from the RoamingProfileBackingStore. Remote profile has not been saved.");
        }

        long revision = services.setProfile(copy);
        // The revision the server assigned is stored on the live profile, which may have been
        // edited since the copy was taken.
        this.profile.setProfileRevisionId(revision);
        this.lastFlushConflicted = false;

        DebugLog.trace("User profile flushed successfully to remote backing store.");
      }
      catch (ProfileConflictException pce) {
        // On a conflict dirty stays cleared, and resolveConflict decides whether to adopt the
        // server's profile.
        resolveConflict();
      }
      catch (BackingStoreException ex) {
        // Rethrown as is, so the generic Exception catch below does not wrap it a second time.
        throw ex;
      }
      catch (ServiceException e) {
        fail(e);
      }
      catch (BurlapRuntimeException e) {
        fail(e);
      }
      catch (Exception ex) {
        DebugLog.exception("Unexpected exception while flushing. Mapping to a BackingStoreException...", ex);
        markDirty();
        throw new BackingStoreException(ex);
      }
    }
  }

  private void fail(Exception cause)
    throws BackingStoreException
  {
    markDirty();
    throw new BackingStoreException(cause);
  }

  private void resolveConflict() throws BackingStoreException {
    // Second conflict in a row: the flag is reset so that the next conflict is resolved again.
    if (this.lastFlushConflicted) {
      DebugLog.trace("Second consecutive conflict occurred for user profile.  Not attempting to resolve.");
      this.lastFlushConflicted = false;
      return;
    }
    try
    {
      DebugLog.trace(new StringBuffer().append("Conflict detected. Getting new version of the UserProfile from the backing store.... ").append(this.identifier).toString());

      // Fetched while only flushLock is held, so readers on the object lock are not blocked by the
      // remote call.
      ProfileTemplatePair mostCurrentProfile = this.backingStore.createServices().getProfile(this.identifier);
      UserProfile disposeProfile = mostCurrentProfile.getUserProfile();
      DebugLog.trace("Received latest User profile successfully from the remote backing store.");

      synchronized (this) {
        // Auto flush may have been switched off during the fetch; if so the server copy is not
        // adopted, and the exception is wrapped in a BackingStoreException below.
        checkFlushEnabled();
        clampTimestamps(disposeProfile, now());
        this.profile = disposeProfile;
        // The adopted profile has its own key set, so the index must be rebuilt.
        this.pathIndex = null;
      }
      // Written outside the object lock; it is only read and written by code already running under
      // flushLock.
      this.lastFlushConflicted = true;
      // Listeners learn, through an event carrying the user name, that the profile was replaced.
      this.eventDispatcher.fireEvent(new TextEvent(this, this.identifier.getUserName()));
    }
    catch (Exception exc)
    {
      throw new BackingStoreException(exc);
    }
  }

  private void checkFlushEnabled() throws FlushDisabledException {
    if (!this.flushEnabled)
      throw new FlushDisabledException(new StringBuffer().append("Flushing has been temporarily disabled by the user for this ProfileMediator: ").append(this.identifier).toString());
  }

  private static void clampTimestamps(UserProfile profile, final long now)
  {
    transformTimestamps(profile, new Transformer() {
      public final Object transform(Object timestamp) {
        return new Long(Math.min(((Long)timestamp).longValue(), now));
      }
    });
  }

  public static void setAllTimestamps(UserProfile profile, final long time) {
    final Long value = new Long(time);
    transformTimestamps(profile, new Transformer() {
      public final Object transform(Object ignoredArg) {
        return value;
      }
    });
  }

  private static void transformTimestamps(UserProfile profile, Transformer action) {
    Set entries = profile.keySet();
    for (Iterator itr = entries.iterator(); itr.hasNext(); ) {
      String key = (String)itr.next();
      if (!isTimestampKey(key)) continue;
      // Entries for which parseLongOrNull gives null are left unchanged.
      Long timestamp = ResourcePaths.parseLongOrNull(profile.get(key));
      if (timestamp == null) continue;

      // The transformed value is stored back as its decimal string.
      profile.put(key, 
        new StringBuffer().append("").append(action.transform(timestamp)).toString());
    }
  }

  private static boolean isTimestampKey(String key)
  {
    // A key that does not start with "/" throws IllegalArgumentException, which aborts the whole
    // timestamp scan.
    validatePath(key, false);

    int hash = key.lastIndexOf("/#timestamps/");
    if (hash == -1) {
      return false;
    }
    // For "/a/#timestamps/b" the remainder is "#timestamps/b", which splits into two parts and
    // counts. "/a/#timestamps/b/c" gives three parts and does not. The limit of -1 keeps a
    // trailing empty part, so "/a/#timestamps/" also counts.
    String remainder = key.substring(hash + 1);

    String[] parts = remainder.split("/", -1);
    if ((parts.length == 2) && (parts[0].equals("#timestamps")))
    {
      return true;
    }

    return false;
  }

  public final synchronized KeyPath[] getChildren(String path) {
    validatePath(path, true);
    // The index is rebuilt on the first query after any key-set change.
    ensureIndex();
    return this.pathIndex.lookupItems(path);
  }

  private synchronized void cleanAndSchedule() {
    // Removes every non-timestamp key from the live profile and stamps the rest with the current
    // time, then schedules a flush.
    pruneProfile(this.profile);
    onChanged();
  }

  public static void pruneProfile(UserProfile theProfile)
  {
    Set keys = theProfile.keySet();
    for (Iterator itr = keys.iterator(); itr.hasNext(); ) {
      String key = (String)itr.next();
      if (!isTimestampKey(key)) {
        theProfile.removeKey(key);
      }
    }
    // Every surviving timestamp entry that parses as a long gets the same current time.
    setAllTimestamps(theProfile, System.currentTimeMillis());
  }

  public final synchronized String[] getValueNames(String path) {
    validatePath(path, true);
    ensureIndex();
    return this.pathIndex.listChildNames(path);
  }

  private void ensureIndex()
  {
    if (this.pathIndex == null) {
      this.pathIndex = new PathTree(this.profile.keySet());
    }
  }

  private static void validatePath(String path, boolean isFolder) {
    if (!path.startsWith("/")) {
      throw new IllegalArgumentException(new StringBuffer().append(path).append(" must start with a \"/\".").toString());
    }

    if (path.length() == 0) {
      throw new IllegalArgumentException("Path cannot be an empty string.");
    }

    // Folder paths other than the root may not end in a slash: "/a/" is rejected, "/" is allowed.
    if ((isFolder) && (path.length() > 1) && (path.endsWith("/")))
      throw new IllegalArgumentException(new StringBuffer().append("Path: \"").append(path).append("\" should not end with \"/\".").toString());
  }

  private static long now() {
    return System.currentTimeMillis(); 
  }

  public final synchronized void setAutoFlush(boolean enabled)
  {
    // When false, flush and conflict adoption throw FlushDisabledException, while edits are still
    // recorded and flushes still scheduled.
    this.flushEnabled = enabled;
  }

  public final RoamingTemplate getTemplate() {
    return this.template;
  }
}
