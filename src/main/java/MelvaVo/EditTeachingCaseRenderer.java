/*
 * Adds an Edit Teaching Case item to a teaching-case toolbar menu and keeps its enabled state in
 * step with the viewer window. A listener registered on the window sets the item from each
 * teaching-file load request according to the session user's rights, and deactivating the menu
 * turns the item off. The item is built only in createButtons, so that call must come before the
 * listener or setActive touches it.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.EventObject;

public final class EditTeachingCaseRenderer extends TeachingCaseToolbarMenu {

    private EventListener teachingCaseListener;
    private ToolMenuItem editCaseItem;
    public static Class eventClass;
    
    public EditTeachingCaseRenderer(final ViewerWindow window, final TeachingFileEditAction callback) {
        super(window, callback);
        registerListener(window);
    }

    private void registerListener(final ViewerWindow window) {

        teachingCaseListener = new EventListener() {

            public final void eventReceived(EventObject event) {
                // Only TeachingFileLoadRequest events are handled here. The edit item is enabled
                // only when the session user may modify the case.
                if (event instanceof TeachingFileLoadRequest) {
                    TeachingCase teachingCase = ((TeachingFileLoadRequest) event).teachingCase;
                    String sessionUser = window.session.username;
                    editCaseItem.setEnabled(teachingCase.isModifiableBy(sessionUser));
                }
            }
        };

        // The event class is resolved by name once and kept in the static field for later
        // instances; a missing class surfaces as NoClassDefFoundError.
        window.addEventListener(eventClass == null ? (eventClass = loadClass("MelvaVo.TeachingFileLoadRequest")) : eventClass, teachingCaseListener);
    }
    
    public final void setActive(boolean active) {
        super.setActive(active);
        // Inactive menus always disable the edit item. Activating a menu does not enable it again;
        // only a TeachingFileLoadRequest event does that.
        if (!active) {
            editCaseItem.setEnabled(false);
        }
    }
    
    public final void createButtons() {
        super.createButtons();
        editCaseItem = new ToolMenuItem("EDIT-TEACHING-FILE-CASE", "Edit Teaching Case", IconLoader.loadIcon("case-frame.png"), 0, menuCache);
    }

    public final boolean contributeMenu(MenuType groupDescriptor, MinimalMenuInterface groupDestination) {
        boolean isActive = super.contributeMenu(groupDescriptor, groupDestination);
        // Only the edit-menu group gets the item, and adding it marks the contribution active even
        // if the superclass contributed nothing.
        if (groupDescriptor == MenuEventType.EDIT_MENU) {
            groupDestination.add(editCaseItem);
            isActive = true;
        }
        return isActive;
    }

    /**
     * ClassNotFoundException becomes a NoClassDefFoundError carrying it as cause, and the outer
     * catch rethrows that unchecked.
     */
    private static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                NoClassDefFoundError error = new NoClassDefFoundError();
                error.initCause(e);
                throw error;
            }
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    /**
     * Erasure makes the cast unchecked, so the Throwable is thrown unchanged; the return type only
     * lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        //noinspection unchecked
        throw (T) t;
    }

}
