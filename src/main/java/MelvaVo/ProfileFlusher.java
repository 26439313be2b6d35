/*
 * One-shot TimerTask that flushes a UserProfileMediator 30000 ms after the first schedule call.
 * Every instance uses the same static Timer. The scheduled flag turns repeat calls into no-ops,
 * because a TimerTask can be scheduled only once.
 */
package MelvaVo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.BackingStoreException;

public final class ProfileFlusher extends TimerTask {   
   public static final int flushDelayMillis = 30000;
   private static final Timer timer = new Timer();
   private final UserProfileMediator profile;
   private boolean scheduled = false;


   public ProfileFlusher(final UserProfileMediator profile) {
      this.profile = profile;
   }


   /**
    * Synchronized so two callers cannot both pass the flag check; scheduling the same task twice
    * makes Timer throw IllegalStateException.
    */
   public final synchronized void schedule() {
      if (scheduled)
         return;
      scheduled = true;
      timer.schedule(this, (long)flushDelayMillis);
   }


   /**
    * Runs on the shared Timer thread. A FlushDisabledException (flushing turned off) is dropped
    * silently; only another BackingStoreException is logged.
    */
   public final void run() {
      try {
         profile.flush();
      } catch (FlushDisabledException exception) {
      } catch (BackingStoreException exception) {
         DebugLog.exception(new StringBuffer().append("ProfileFlusher: Could not flush profile \"").append(profile.identifier).append("\" because an exception occurred. Remote preferences have not been saved.").toString(), exception);
      }
   }
}
