/*
 * Registers TraumaCad as an action factory whose commands are TraumaCadLauncher instances built
 * from an application path preference and a viewer window.
 */
package MelvaVo;

/**
 * Create actions which launch TraumaCad within the viewer.
 */
public final class TraumaCadPlugin extends ActionFactory {

    public TraumaCadPlugin() {
        super("TraumaCad");
    }

    public final ExternalViewerLauncher createCommand(final ApplicationPathPreference pathPref, final ViewerWindow context) {
        return new TraumaCadLauncher(pathPref, context);
    }

    public final String getName() {
        return "TraumaCad";
    }

}
