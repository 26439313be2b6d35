/*
 * Base for actions that add a component to a session frame. Subclasses supply the name, the active
 * state and the component, and toString returns the name. The context-change, menu and preferences
 * hooks do nothing or return null unless overridden.
 */
package MelvaVo;

import java.util.Map;

public abstract class ViewAction
{
    public abstract String getName();
    
    public String toString() {
        return this.getName();
    }
    
    public abstract boolean isActive();
    
    public void onContextChanged(final SessionFrame viewerFrame) {
    }
    
    public abstract ViewerExtension createComponent(final SessionFrame viewerFrame);
    
    public BasePreference createMenu(final ViewerSession viewerSession) {
        return null;
    }
    
    public void populate(final PreferencesNode preferencesNode, final Map map) {
    }
}
