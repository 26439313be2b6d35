/*
 * Names the menu places that viewer extensions are asked to fill, each as one shared instance
 * compared with ==, as MeasurementToolsExtension.contributeMenu does. The first block holds the
 * distinct menus; the later constants only reuse those instances, so a request for an alias
 * reaches a contributor as its target. Because the constructor is private, new menu places can be
 * made only by adding constants here. The name is used only for toString.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;

/**
 * The menus of the viewer windows that extensions contribute items to (ViewerExtension.contributeMenu),
 * compared by identity.
 */
public final class MenuEventType extends MenuType
{
    /**
     * Each constant here is its own instance, so two different names in this block never compare
     * equal.
     */
    public static final MenuEventType ADVANCED_LAYOUT = new MenuEventType("ADVANCED_LAYOUT");
    public static final MenuEventType AFTER_TOOLS = new MenuEventType("AFTER_TOOLS");
    public static final MenuEventType ALTERNATE_POPUP_MENU = new MenuEventType("ALTERNATE_POPUP_MENU");
    public static final MenuEventType BEFORE_TOOLS = new MenuEventType("BEFORE_TOOLS");
    public static final MenuEventType CASE_MENU = new MenuEventType("CASE_MENU");
    public static final MenuEventType CONTEXT_MENU = new MenuEventType("CONTEXT_MENU");
    public static final MenuEventType EDIT = new MenuEventType("EDIT");
    public static final MenuEventType ESSENTIAL_TOOLS = new MenuEventType("ESSENTIAL_TOOLS");
    public static final MenuEventType FILE = new MenuEventType("FILE");
    public static final MenuEventType FILE_AFTER_EXPORT = new MenuEventType("FILE_AFTER_EXPORT");
    public static final MenuEventType FILE_CLOSE = new MenuEventType("FILE_CLOSE");
    public static final MenuEventType FILE_EXPORT = new MenuEventType("FILE_EXPORT");
    public static final MenuEventType FILE_WINDOW = new MenuEventType("FILE_WINDOW");
    public static final MenuEventType HELP = new MenuEventType("HELP");
    public static final MenuEventType KEY_IMAGE = new MenuEventType("KEY_IMAGE");
    public static final MenuEventType LOGIN_MENU = new MenuEventType("LOGIN_MENU");
    public static final MenuEventType MENU_ORTHO = new MenuEventType("MENU_ORTHO");
    public static final MenuEventType MENU_TOOLS = new MenuEventType("MENU_TOOLS");
    public static final MenuEventType MENU_TOOLS_EXTRA = new MenuEventType("MENU_TOOLS_EXTRA");
    /**
     * MeasurementToolsExtension answers this menu with its entries that are not tool buttons, the
     * calibrate and clear commands, and returns true.
     */
    public static final MenuEventType POPUP_MENU = new MenuEventType("POPUP_MENU");
    public static final MenuEventType PRIMARY_MENU = new MenuEventType("PRIMARY_MENU");
    public static final MenuEventType PRINT = new MenuEventType("PRINT");
    public static final MenuEventType REPORT_VIEWER_MENU = new MenuEventType("REPORT_VIEWER_MENU");
    public static final MenuEventType SECONDARY_MENU = new MenuEventType("SECONDARY_MENU");
    public static final MenuEventType SECONDARY_TOOLS = new MenuEventType("SECONDARY_TOOLS");
    public static final MenuEventType SERIES_MENU = new MenuEventType("SERIES_MENU");
    public static final MenuEventType STUDY_MENU = new MenuEventType("STUDY_MENU");
    public static final MenuEventType TOOLBAR_MENU = new MenuEventType("TOOLBAR_MENU");
    /**
     * Several aliases below point at this instance, so a contributor that tests for TOOLS_MENU
     * also answers requests for MENU, MAIN_MENU, TOOLS_MENU_ADD, LAUNCH_MENU, EXTENSION_MENU and
     * TEACHING_MENU.
     */
    public static final MenuEventType TOOLS_MENU = new MenuEventType("TOOLS_MENU");
    public static final MenuEventType TOOLS_MENU_REMOVE = new MenuEventType("TOOLS_MENU_REMOVE");
    public static final MenuEventType USER_MENU = new MenuEventType("USER_MENU");
    public static final MenuEventType UTILITIES = new MenuEventType("UTILITIES");
    public static final MenuEventType UTILITIES_ERRORS = new MenuEventType("UTILITIES_ERRORS");
    public static final MenuEventType UTILITIES_HEADER = new MenuEventType("UTILITIES_HEADER");
    public static final MenuEventType UTILITIES_PROFILES = new MenuEventType("UTILITIES_PROFILES");
    public static final MenuEventType UTILITIES_QUEUE = new MenuEventType("UTILITIES_QUEUE");
    public static final MenuEventType VIEW = new MenuEventType("VIEW");
    // Names the menus and their contributors use for one menu: the viewer window's View menu, its
    // Tools menu (the ToolsMenu asks for TOOLS_MENU_ADD), the export place of its File menu and the
    // place after it (the presentation state items).
    public static final MenuEventType VIEW_MENU = VIEW;
    /**
     * Static fields are set in the order they are written, so each alias must come after the
     * constant it copies; placed above it, the alias would be null.
     */
    public static final MenuEventType EDIT_MENU = EDIT;
    public static final MenuEventType TOOLS_MENU_ADD = TOOLS_MENU;
    public static final MenuEventType MENU = TOOLS_MENU;
    public static final MenuEventType MAIN_MENU = TOOLS_MENU;
    // The outside applications' launch items and the Pro Medicus submenu go in the Tools menu too.
    public static final MenuEventType LAUNCH_MENU = TOOLS_MENU;
    public static final MenuEventType EXTENSION_MENU = TOOLS_MENU;
    // The teaching case items (add image or series, the case editor, a new collection) too.
    public static final MenuEventType TEACHING_MENU = TOOLS_MENU;
    /**
     * Layout protocol items therefore share the View menu with VIEW and VIEW_MENU.
     */
    public static final MenuEventType LAYOUT_PROTOCOLS = VIEW;
    /**
     * Report export items are placed with the File menu's export items.
     */
    public static final MenuEventType REPORT_EXPORT_MENU = FILE_EXPORT;
    public static final MenuEventType PRESENTATION_MENU = FILE_AFTER_EXPORT;

    /**
     * This name is used only for toString and plays no part in equality.
     */
    private final String name;

    private MenuEventType(String name)
    {
        this.name = name;
    }

    /**
     * An alias prints its target's name; for example, MAIN_MENU.toString() returns "TOOLS_MENU".
     */
    public String toString()
    {
        return name;
    }
}
