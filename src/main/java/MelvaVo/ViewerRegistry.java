package MelvaVo;

import GalmeVik.LenientSslTrustManager;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Singleton registry of instances of {@link ViewerSession}.
 */
public class ViewerRegistry {

   private static final String PROTOCOL_HTTPS = "https";

   // The singleton ViewerRegistry
   private static final ViewerRegistry INSTANCE = new ViewerRegistry();

   // The list of ViewerSession objects running within this process.
   private List viewers = new ArrayList();

   // The "primary" ViewerSession.
   private ViewerSession primaryViewer = null;

   // Indicates that the lenient trust manager has been set.
   private boolean lenientSslSet = false;

   // Indicate if Viewer is in the 'suspended' state.
   public boolean suspended = false;

   // Return the singleton ViewerRegistry.
   public static ViewerRegistry getInstance() {
      return INSTANCE;
   }

   private ViewerRegistry() {
   }

   // Adds a ViewerSession to the registry.
   public final synchronized void addViewer(ViewerSession viewer) {
      // If no viewers exist, then this is the first one.
      // Mark it as the primary viewer.
      if (viewers.isEmpty()) {
         // The first session added becomes primary. Once it is removed, no session is primary
         // until the registry empties and another is added.
         primaryViewer = viewer;
      }
      viewers.add(viewer);
   }

   /**
    * Returns a new ArrayList of the viewer sessions.
    */
   public final synchronized List copyViewers() {
      // A copy, so callers can iterate without holding the lock while sessions are added or
      // removed.
      return new ArrayList(viewers);
   }

   /**
    * Returns a new Iterator on the viewer sessions.
    */
   public final synchronized Iterator iterator() {
      // Walks a snapshot: later changes don't show, and its remove does not touch the registry.
      return copyViewers().iterator();
   }

   // Removes a ViewerSession from the registry.
   public final synchronized void removeViewer(ViewerSession viewer) {
      // shutdown runs under the registry lock, before the session leaves the list.
      viewer.shutdown();

      // If this was the primary viewer, then reset the primary viewer.
      if (viewer == primaryViewer) {
         primaryViewer = null;
      }

      viewers.remove(viewer);
   }

   // Return the number of ViewerSession objects in the registry.
   public final synchronized int getViewerCount() {
      return viewers.size();
   }

   // Indicates whether there are any ViewerSession objects in the registry.
   public final synchronized boolean hasViewers() {
      return !viewers.isEmpty();
   }

   // Indicates whether the viewer is the primary viewer.
   public final synchronized boolean isPrimary(ViewerSession viewer) {
      return viewer != null && viewer == primaryViewer;
   }

   /**
    * Returns a list of viewers matching the given host and/or username as described by {@link #hostsMatch}. If host is {@code null} the host is ignored. If username is {@code null} the username is
    * ignored.
    *
    * @param host
    *           the host of interest
    * @param username
    *           the username of interest
    * @return the list of viewers matching host and username
    */
   public final synchronized List findViewers(String host, String username) {
      List matches = new ArrayList();
      for (Iterator it = viewers.iterator(); it.hasNext();) {
         ViewerSession viewer = (ViewerSession) it.next();

         // Hosts match by resolved address, so two names for one address match. Each check may do
         // a name lookup while the lock is held.
         boolean hostMatch = host == null || hostsMatch(viewer.getHost(), host);
         boolean userMatch = username == null || viewer.username.equals(username);
         if (hostMatch && userMatch) {
            matches.add(viewer);
         }
      }

      return matches;
   }

   /**
    * Determines whether two host names refer to the same host by comparing {@link InetAddress}.
    *
    * @param host1
    *           the host name of the first host.
    * @param host2
    *           the host name of the second host.
    * @return return true if both names refer to the same host; otherwise, returns false.
    */
   private static boolean hostsMatch(String host1, String host2) {
      try {
         InetAddress address1 = InetAddress.getByName(host1);
         InetAddress address2 = InetAddress.getByName(host2);
         return address1.equals(address2);
      } catch (UnknownHostException e) {
         // A name that cannot be resolved never matches.
         return false;
      }
   }

   // Removes all viewers from registry.
   public final void removeAll() {
      // Iterates a snapshot, so removing sessions inside the loop does not disturb it.
      for (Iterator it = this.iterator(); it.hasNext();) {
         ViewerSession viewer = (ViewerSession) it.next();
         removeViewer(viewer);
      }
   }

   /**
    * True while any session still has a main window.
    */
   public final boolean hasPendingWork() {
      for (Iterator it = this.iterator(); it.hasNext();) {
         ViewerSession viewer = (ViewerSession) it.next();
         if (viewer.getMainWindow() != null) {
            return true;
         }
      }

      return false;
   }

   public final ViewerSession getMostRecentViewer() {
      long maxWindowTotal = 0;
      ViewerSession mostRecentViewer = null;
      for (Iterator it = this.iterator(); it.hasNext();) {
         ViewerSession viewer = (ViewerSession) it.next();
         long currentWindowTotal = viewer.getWindowTotal();
         // The zero check lets the first session win even with total 0. With totals 5, 5 the first
         // is kept; with 0, 0 the second replaces it. No sessions gives null.
         if (currentWindowTotal > maxWindowTotal || maxWindowTotal == 0) {
            mostRecentViewer = viewer;
            maxWindowTotal = currentWindowTotal;
         }
      }

      return mostRecentViewer;
   }

   /**
    * Resumes all suspended {@link ViewerSession} in this registry.
    *
    * Must be called from EDT
    */
   public final void resumeAll() {
      assert SwingUtilities.isEventDispatchThread();

      // The flag changes before the windows are shown, so isSuspended reports the new state while
      // showing is still under way.
      suspended = false;

      for (Iterator it = this.iterator(); it.hasNext();) {
         ViewerSession viewer = (ViewerSession) it.next();
         viewer.showAllWindows();
      }

   }

   /**
    * Suspends all active {@link ViewerSession} in this registry.
    *
    * Must be called from EDT
    */
   public final void suspendAll() {
      assert SwingUtilities.isEventDispatchThread();

      suspended = true;

      for (Iterator it = this.iterator(); it.hasNext();) {
         ViewerSession viewer = (ViewerSession) it.next();
         viewer.hideAllWindows();
      }
   }

   public final boolean isSuspended() {
      return suspended;
   }

   /**
    * Returns <tt>true</tt> if {@linkplain #enableLenientSsl} returns successfully.
    */
   public final boolean isLenientSslSet() {
      return lenientSslSet;
   }

   /**
    * Enables lenient SSL trust management if not already enabled and the communication protocol is HTTPS.
    */
   public final void enableLenientSsl(URL upgradeUrl) {
      // lenientSslSet is set only after success, so a failure is tried again on the next call.
      // Non-HTTPS URLs do nothing.
      if (lenientSslSet) {
         DebugLog.trace("Lenient SSL trust already set");
      } else if (upgradeUrl == null) {
         DebugLog.trace("No upgrade url: not setting lenient SSL trust");
      } else if (upgradeUrl.getProtocol().equals(PROTOCOL_HTTPS)) {
         DebugLog.trace("Setting lenient SSL trust");
         try {
            LenientSslTrustManager.setLenientHttpsTrustManager();
            lenientSslSet = true;
         } catch (Exception e) {
            DebugLog.exception("Could not set lenient SSL trust", e);
         }
      }
   }

   /**
    * Returns the series held by all open viewers.
    */
   public final Set collectNames() {
      // A set, so a series held by several sessions appears once.
      Set stateNames = new HashSet();
      for (Iterator it = this.iterator(); it.hasNext();) {
         ViewerSession session = (ViewerSession) it.next();
         stateNames.addAll(session.stateTracker.getAllSeries());
      }
      return stateNames;
   }
}
