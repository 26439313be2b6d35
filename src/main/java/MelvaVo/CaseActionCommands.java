/*
 * Action commands that TeachingFileSearchPane maps to current-window and new-window case loads.
 */
package MelvaVo;

public final class CaseActionCommands
{
    public static final String VIEW_CASE_ACTION = "VIEW_CASE";
    public static final String VIEW_CASE_IN_NEW_WINDOW_ACTION = "VIEW_CASE_IN_NEW_WINDOW";
}
