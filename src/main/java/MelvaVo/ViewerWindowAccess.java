/*
 * Getters and setters for viewer windows tracked in several roles (plain, active, last and
 * current), plus a read-only focused window.
 */
package MelvaVo;

public interface ViewerWindowAccess {
    public void setActiveWindow(ViewerWindow activeWindow);
    public ViewerWindow getWindow();
    public ViewerWindow getActiveWindow();
    public ViewerWindow getLastWindow();
    public void setWindow(ViewerWindow setWindow);
    public void setLastWindow(ViewerWindow lastWindow);
    public ViewerWindow getFocusedWindow();
    public ViewerWindow getCurrent();
    public void assignCurrent(ViewerWindow window);
}
