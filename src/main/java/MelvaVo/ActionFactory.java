/*
 * Turns a stored launch path into a launcher extension for each viewer window. createMenu builds
 * the ApplicationPathPreference that the session later returns through getResultFor.
 * createComponent fetches that preference, asks the subclass for a launcher through createCommand,
 * and wraps the launcher in a menu builder. That builder's settings panel edits the same
 * preference and launcher.
 */
package MelvaVo;

public abstract class ActionFactory extends ThirdPartyLauncher {
   public ActionFactory (final String launchPath) {
      super (launchPath);
   }


   public abstract ExternalViewerLauncher createCommand (final ApplicationPathPreference setting, final ViewerWindow viewer);


   public final BasePreference createMenu(final ViewerSession session) {
      return new ApplicationPathPreference(getLaunchPath(), session);
   }


   public final ViewerExtension createComponent(final SessionFrame owner) {
      // Only ViewerWindow owners get an extension; any other frame yields null.
      if (! (owner instanceof ViewerWindow))
         return null;

      final ViewerSession session = owner.session;
      // The cast expects the session's result for this factory to be an ApplicationPathPreference,
      // the type createMenu builds.
      final ApplicationPathPreference preference = (ApplicationPathPreference)session.getResultFor(ActionFactory.this);
      final ExternalViewerLauncher launcher = createCommand(preference, (ViewerWindow)owner);
      return new ThumbnailMenuBuilder ((ViewerWindow)owner, launcher) {
         public final FormPanel getSettingsPanel() {
            return new CommandEditor(ActionFactory.this.getName(), session, preference, launcher);
         }
      };
   }
}
