/*
 * An always-active view action named "Remote" whose component is a LoginPanel built for the given
 * session frame.
 */
package MelvaVo;

public final class RemoteSourceType extends ViewAction {

    public final boolean isActive() {
        return true;
    }

    public final String getName() {
        return "Remote";
    }

    public final ViewerExtension createComponent(SessionFrame parent) {
        return new LoginPanel(parent);
    }

}
