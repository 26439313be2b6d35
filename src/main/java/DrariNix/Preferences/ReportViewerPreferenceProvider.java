/*
 * Declares paired getters and setters for the viewer's always-on-top flag, split-view flag and
 * divider location.
 */
package DrariNix.Preferences;

/**
 * The report viewer's persisted settings.
 */
public interface ReportViewerPreferenceProvider
{
    public boolean isAlwaysOnTop();

    public void setAlwaysOnTop(boolean alwaysOnTop);

    public boolean isSplitView();

    public void setSplitView(boolean isSplitView);

    public double getReportViewerDividerLocation();

    public void setReportViewerDividerLocation(double dividerLocation);
}
