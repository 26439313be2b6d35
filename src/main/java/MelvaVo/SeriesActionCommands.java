/*
 * Commands TeachingFileSearchPane maps to loading a selected series' case in the current or a new
 * window.
 */
package MelvaVo;

public final class SeriesActionCommands
{
    public static final String VIEW_CASE_OF_SERIES_ACTION = "VIEW_CASE_OF_SERIES";
    public static final String VIEW_CASE_OF_SERIES_IN_NEW_WINDOW_ACTION = "VIEW_CASE_OF_SERIES_IN_NEW_WINDOW";
}
