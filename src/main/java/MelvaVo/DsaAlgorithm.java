/*
 * A view action named "DSA" that always reports itself inactive and builds a ToolbarMenu only for
 * ViewerWindow frames, otherwise returning null.
 */
package MelvaVo;

public final class DsaAlgorithm extends ViewAction
{
    public final boolean isActive() {
        return false;
    }
    
    public final ViewerExtension createComponent(final SessionFrame baseFrame) {
        if (baseFrame instanceof ViewerWindow) {
            return new ToolbarMenu((ViewerWindow)baseFrame);
        }
        return null;
    }
    
    public final String getName() {
        return "DSA";
    }
}
