/*
 * Launches an external viewer client for a series as an asynchronous command, using the configured
 * login, host, port and client path. It provides a lazily loaded icon, plus a menu item and a
 * toolbar button that both start disabled. It also reports whether a series can be launched and
 * builds the argument array from the series' study and series UIDs.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;

import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public final class AquariusNetLauncher extends AsyncCommandRunner {
    private final ThirdPartyLaunchSettings settings;
    private ImageIcon icon;

    public AquariusNetLauncher(ThirdPartyLaunchSettings settings, ViewerWindow contextWindow) {
        super(contextWindow);
        this.settings = settings;
    }

    /**
     * Loads the icon on the first call and caches it, so the menu item and the button share one
     * instance.
     */
    public final ImageIcon getIcon() {
        if (this.icon == null) {
            this.icon = IconLoader.loadIcon("aquariusnet-16.png");
        }
        return this.icon;
    }

    public final JMenuItem createMenuItem() {
        ToolMenuItem menuItem = new ToolMenuItem("LAUNCH-EXTERNAL-VIEWER", "Launch AquariusNET Viewer",
                this.getIcon(), 0, this);
        menuItem.setEnabled(false);
        return menuItem;
    }

    public final JButton createButton() {
        ToolbarButton launchButton = new ToolbarButton("LAUNCH-EXTERNAL-VIEWER-BUTTON", "Launch AquariusNet",
                this.getIcon(), this);
        launchButton.setEnabled(false);
        return launchButton;
    }

    /**
     * True only when the series has data and the launch settings are configured.
     */
    public final boolean isApplicable(SeriesView seriesView) {
        return !seriesView.getSeriesData().isEmpty() && this.shouldHideButton();
    }

    public final boolean shouldHideButton() {
        return this.settings.isConfigured();
    }

    public final String getLaunchName() {
        return "AquariusNET Viewer";
    }

    /**
     * Builds the client path tokens followed by login, password, study UID, series UID, host and
     * port. Example: a client path that splits into two tokens gives an array of 2 + 10 = 12
     * strings.
     */
    public final String[] buildCommand(DatasetSeries series) {
        String seriesInstanceUid = series.getSeriesHeader().getSeriesInstanceUid();
        String studyInstanceUid = series.getSeriesHeader().getStudyInstanceUid();
        // @formatter:off
        String[] aquariusNetCommand = {
                "-l", this.settings.getUsername(),
                "-p", this.settings.getPassword(),
                "-s1", studyInstanceUid,
                "-s2", seriesInstanceUid,
                this.settings.getHostname(),
                this.settings.getPort()
        };
        // @formatter:on
        SplitQuoted splitter = new SplitQuoted('"');
        // The client path is split using the double quote as the quote character before the fixed
        // arguments are appended.
        List command = splitter.split(this.settings.getClientPath());
        command.addAll(Arrays.asList(aquariusNetCommand));
        return (String[]) command.toArray(new String[command.size()]);
    }
}
