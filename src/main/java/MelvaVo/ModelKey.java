package MelvaVo;

import GuiUtilities.Util.MenuType;

/**
 * The teaching file search feature: per session its settings (EditorSettings), and the keys of
 * the menus, tables and regions that the teaching file windows offer to extensions.
 */
public final class ModelKey extends ViewAction
{
    /**
     * Keys matched by identity; each constant is its own menu.
     */
    public static final MenuType MASTER_MENU = new MenuType();
    public static final MenuType DETAIL_MENU = new MenuType();
    public static final MenuType ACTIONS_MENU = new MenuType();
    public static final ViewerRegion TABLE_REGION = new ViewerRegion()
    {
    };

    public static final String MASTER_MENU_KEY = "TeachingFileMasterMenu";
    public static final String DETAIL_MENU_KEY = "TeachingFileDetailMenu";
    public static final String CASE_MENU_KEY = "TeachingFileCaseMenu";
    public static final String DETAIL_POPUP_KEY = "TeachingFileDetailPopup";
    public static final String MASTER_TABLE_KEY = "TeachingFileMasterTable";

    public final String getName()
    {
        return "Teaching Files";
    }

    public final boolean isActive()
    {
        // Offered in every session.
        return true;
    }

    /**
     * The teaching file tabs of the search tool.
     */
    public final ViewerExtension createComponent(SessionFrame viewerFrame)
    {
        // Only workspace frames get the teaching tabs; any other frame gets null and no extension.
        if (viewerFrame instanceof WorkspaceFrame)
        {
            return new TeachingTabs((WorkspaceFrame) viewerFrame, this);
        }
        return null;
    }

    public final BasePreference createMenu(ViewerSession session)
    {
        // Each call makes new settings for the session.
        return new EditorSettings(session);
    }
}
