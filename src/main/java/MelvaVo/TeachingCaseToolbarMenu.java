/*
 * Adds teaching-case controls to a viewer window: two toolbar buttons, items for the teaching menu
 * and the popup menus, and bindings for F and Ctrl+Space. Every control hands its command to one
 * TeachingFileActionListener created in the constructor. The owning extension framework asks for
 * contributions through contributeMenu, contributeToolBar and handleEvent. setActive enables or
 * disables part of the controls.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class TeachingCaseToolbarMenu extends ViewerExtension {
    private TeachingFileEditAction handler;
    /**
     * Shared command listener for every button and menu item built here.
     */
    public TeachingFileActionListener menuCache;
    private KeyListener keyListener;
    private ToolbarButton addImageButton;
    private ToolbarButton editorButton;
    private ToolMenuItem addImageItem;
    private ToolMenuItem addSeriesItem;
    private ToolMenuItem editorItem;
    private ToolMenuItem addImageMenuItem;
    private ToolMenuItem addSeriesMenuItem;
    private ToolMenuItem createCollectionItem;

    /**
     * Order matters: menuCache must exist before createButtons, which hands it to every control.
     * setActive and the contribute methods need the controls that createButtons builds.
     */
    public TeachingCaseToolbarMenu(ViewerWindow window, TeachingFileEditAction handler) {
        super(window.session);
        this.handler = handler;
        this.menuCache = new TeachingFileActionListener(handler);
        this.keyListener = this.createKeyListener();
        this.createButtons();
    }

    /**
     * Only the add-image button, the editor button and the editor menu item follow the flag; the
     * add-series, collection and popup items keep their state.
     */
    public void setActive(boolean active) {
        this.addImageButton.setEnabled(active);
        this.editorButton.setEnabled(active);
        this.editorItem.setEnabled(active);
    }

    public final TeachingFileActionListener getMenuCache() {
        return this.menuCache;
    }

    public void createButtons() {
        this.addImageButton = new ToolbarButton("ADD_TEACHING_CASE_IMAGE",
                                                "Add Teaching Case Image",
                                                IconLoader.loadIcon("add-case.png"),
                                                this.menuCache);

        this.editorButton = new ToolbarButton("TEACHING_CASE_EDITOR_FRAME",
                                              "Show Teaching Case Editor",
                                              IconLoader.loadIcon("case-frame.png"),
                                              this.menuCache);
        this.addImageItem = new ToolMenuItem("ADD_TEACHING_CASE_IMAGE",
                                             MenuStrings.KEY_F,
                                             "Add Teaching Case Image",
                                             IconLoader.loadIcon("add-case.png"),
                                             65,
                                             this.menuCache);
        this.addSeriesItem = new ToolMenuItem("ADD_TEACHING_CASE_SERIES",
                                              MenuStrings.CTRL_SPACE,
                                              "Add Teaching Case Series",
                                              IconLoader.loadIcon("null.png"),
                                              0,
                                              this.menuCache);
        // Separate instances for the popup menus, because a Swing component can sit in only one
        // container at a time.
        this.addImageMenuItem = new ToolMenuItem("ADD_TEACHING_CASE_IMAGE",
                                                 MenuStrings.KEY_F,
                                                 "Add Teaching Case Image",
                                                 IconLoader.loadIcon("add-case.png"),
                                                 65,
                                                 this.menuCache);
        this.addSeriesMenuItem = new ToolMenuItem("ADD_TEACHING_CASE_SERIES",
                                                  MenuStrings.CTRL_SPACE,
                                                  "Add Teaching Case Series",
                                                  IconLoader.loadIcon("null.png"),
                                                  0,
                                                  this.menuCache);
        this.editorItem = new ToolMenuItem("TEACHING_CASE_EDITOR_FRAME",
                                           MenuStrings.EMPTY,
                                           "Show Teaching Case Editor",
                                           IconLoader.loadIcon("case-frame.png"),
                                           70,
                                           this.menuCache);
        this.createCollectionItem = new ToolMenuItem("CREATE_TEACHING_COLLECTION",
                                                     "Create Teaching Collection",
                                                     IconLoader.loadIcon("add-collection.png"),
                                                     0,
                                                     this.menuCache);
    }

    private KeyListener createKeyListener() {
        return new KeyAdapter() {
            public final void keyPressed(KeyEvent event) {
                ViewerWindow window = EventUtil.findWindow(event);
                // F opens the case editor, Ctrl+Space adds the current items to the case
                if(event.getKeyCode() == KeyEvent.VK_F) {
                    TeachingCaseToolbarMenu.this.menuCache.showCaseEditor(window);
                    return;
                }

                // F returns first, so Ctrl+F also opens the editor instead of falling through to
                // this check.
                if(event.isControlDown() && event.getKeyCode() == KeyEvent.VK_SPACE) {
                    TeachingCaseToolbarMenu.this.menuCache.addTeachingCaseItems(window, false);
                }
            }
        };
    }

    /**
     * Resolves the module the owner produced for this handler and returns its editorModel,
     * synchronized on this extension.
     */
    public final synchronized ModuleContext getActiveViewer(){
            return this.getHandler().editorModel;
    }

    /**
     * The owner's result for the handler must be a TeachingFileModule, or the cast throws
     * ClassCastException.
     */
    private TeachingFileModule getHandler(){
        return (TeachingFileModule)super.owner.getResultFor(this.handler);
    }

    /**
     * The teaching menu gets the four main items, and either popup type gets only the add-image
     * and add-series copies. Any other menu is declined with false.
     */
    public boolean contributeMenu(MenuType type, MinimalMenuInterface menu) {
        if(type == MenuEventType.TEACHING_MENU) {
            menu.add(this.addImageItem);
            menu.add(this.addSeriesItem);
            menu.add(this.editorItem);
            menu.add(this.createCollectionItem);
            return true;
        } else if(type != MenuEventType.POPUP_MENU && type != MenuEventType.ALTERNATE_POPUP_MENU) {
            return false;
        } else {
            menu.add(this.addImageMenuItem);
            menu.add(this.addSeriesMenuItem);
            return true;
        }
    }

    /**
     * Contributes only at AFTER_LINKING, adding both buttons followed by a separator.
     */
    public final boolean contributeToolBar(ToolBarContext context, JToolBar bar) {
        if(context == ToolBarContext.AFTER_LINKING) {
            bar.add(this.addImageButton);
            bar.add(this.editorButton);
            bar.addSeparator();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unmodified F and Ctrl+Space go to the same listener, which tells the keys apart itself.
     */
    public final void handleEvent(ViewerEvent keys) {
        keys.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), this.keyListener);
        keys.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), this.keyListener);
    }
}
