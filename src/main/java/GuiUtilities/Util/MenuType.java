package GuiUtilities.Util;

/**
 * Identifies a menu that extensions may contribute items to. Menu types are
 * compared by identity: each constant of a subclass names one menu.
 */
public class MenuType
{
}
