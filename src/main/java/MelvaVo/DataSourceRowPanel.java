/*
 * Shows one DataSourceRow as a checkbox on the left and a label in the center. The checkbox shows
 * the row's selection, the label shows the row's display title and an icon chosen from the data
 * source's config, and the panel's tooltip is the source description. setDataSource can be called
 * again to show a different row in the same panel.
 */
package MelvaVo;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class DataSourceRowPanel extends JPanel {

    private static final String STATUS_LOCAL_ICON = "status_local.png";
    private static final String STATUS_REMOTE_ICON = "status_remote.png";
    private static final String PACS_ICON = "pacs_small.png";

    private JCheckBox selectionBox = new JCheckBox();
    private JLabel nameLabel = new JLabel();

    public DataSourceRowPanel() {
        setLayout(new BorderLayout());
        add(selectionBox, BorderLayout.WEST);
        add(nameLabel, BorderLayout.CENTER);
    }

    public final void setDataSource(final DataSourceRow row) {
        nameLabel.setText(row.getDisplayTitle());
        setToolTipText(row.dataSource.getDescription());
        selectionBox.setSelected(row.selected);
        updateIcon(row);
    }

    private void updateIcon(final DataSourceRow row) {
        String iconString = "";
        try {
            // The PACS config is tested first, then the local database; any other config gets the
            // remote icon. For example, a config equal to LOCAL_DATABASE yields status_local.png.
            iconString = row.dataSource.getConfig().equals(PacsSearchItemFactory.PACS_SOURCE) ? PACS_ICON : row.dataSource.getConfig().equals(DataSourceManager.LOCAL_DATABASE) ? STATUS_LOCAL_ICON : STATUS_REMOTE_ICON;
            nameLabel.setIcon(IconLoader.load(iconString));
        } catch (Exception ioe) {
            DebugLog.warn("Cannot load icon image " + iconString
                    + " for DataSource row panel." + "No icon will be displayed." );
        }
    }
}
