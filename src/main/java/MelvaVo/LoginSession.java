package MelvaVo;

import LandeNor.ControlFile;

import UserXml.XmlUser;

import java.net.URL;

/**
 * Decorator for session connection handler which notices if login session is fixed up.
 */
public final class LoginSession extends SessionConnectionHandler {
   /**
    * True if server and user name match
    */
   private final boolean[] hostMatches;
   /**
    * User name to match.
    */
   private final String userName;
   /**
    * Server URL to match.
    */
   private final URL serverUrl;
   /**
    * Listener for session renewal; never assigned.
    */
   private SessionRenewalCallable renewalListener;

   /**
    * Create a session connection handler. If the given session is not good,
    * execute the callable to update the session details.
    * 
    * @param renewalListener sets flag when login session is updated
    * @param workingSessionDataRequest request sent on long term rpc connection
    * @param shouldContinue read continuously from an existing session
    * @param versionCheck check the server version
    * @param login user login details
    * @param registry control client version number
    * @param hostMatches set to true if server host name matches original
    * @param userName login user name
    * @param serverUrl server URL
    */
   public LoginSession(final SessionRenewalCallable renewalListener,
         final ArgumentParser workingSessionDataRequest, final boolean shouldContinue,
         boolean versionCheck, final XmlUser login, final ControlFile registry, boolean[] hostMatches, final String userName, final URL serverUrl) {
      super(workingSessionDataRequest, shouldContinue, versionCheck, login, registry);
      this.hostMatches = hostMatches;
      this.userName = userName;
      this.serverUrl = serverUrl;
   }

   /**
    * Save details of current session to preferences logins list and as
    * default if they have changed.
    * 
    * @param bookmark program's set of preferences.
    */
   public final void saveLogin(UrlEntry bookmark) {
      // The caller's one-element array carries the result back: true only when both the session
      // user and the server host match the originals.
      hostMatches[0] = (session.username.equals(userName) && session.serverUrl.getHost().equals(
            serverUrl.getHost()));
      // The flag is set before the superclass saves, so it is already up to date if the save
      // fails.
      super.saveLogin(bookmark);
   }

   /**
    * The login was not successful, so the login session has not been renewed.
    */
   public final void handleFailedLogin() {
      // Only a trace is written; nothing is retried and no listener is told.
      DebugLog.trace("Login unsuccessful for user:" + userName + " and URL:" + serverUrl + " session has not been renewed!");
   }
}
