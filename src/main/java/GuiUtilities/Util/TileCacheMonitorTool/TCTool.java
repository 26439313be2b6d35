/*
 * Shows the memory capacity of the default JAI tile cache in whole megabytes and lets the user set
 * a new one. The spinner holds the new value in MB, and Apply converts it back to bytes before
 * handing it to the cache. After each change the label is reread from the cache. The constructor
 * builds the window, sizes it, centres it and shows it, so creating a TCTool is enough to open it.
 */
package GuiUtilities.Util.TileCacheMonitorTool;

import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.jai.JAI;
import javax.media.jai.TileCache;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A window showing the memory capacity of the imaging tile cache, where it
 * can be changed. Creating the tool shows the window.
 */
public class TCTool extends JFrame
{
    /**
     * Bytes per megabyte (1,048,576), used for every conversion between the cache's bytes and the
     * megabytes shown.
     */
    private static final long MB = 1024 * 1024;

    private final TileCache mTileCache = JAI.getDefaultInstance().getTileCache();
    private final JLabel mCapacityLabel = new JLabel();
    private final SpinnerNumberModel mCapacityModel;

    public TCTool()
    {
        super("Tile Cache Monitor");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Integer division truncates, so 100,000,000 bytes starts the spinner at 95.
        long capacityMb = mTileCache.getMemoryCapacity() / MB;
        // The upper bound Long.MAX_VALUE / MB keeps value * MB in the Apply handler within a long.
        // The step is 16 MB.
        mCapacityModel = new SpinnerNumberModel(new Long(capacityMb), new Long(0), new Long(Long.MAX_VALUE / MB), new Long(16));

        JPanel info = new JPanel(new GridLayout(2, 2, 5, 5));
        info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        info.add(new JLabel("Current capacity:"));
        info.add(mCapacityLabel);
        info.add(new JLabel("New capacity (MB):"));
        info.add(new JSpinner(mCapacityModel));

        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Converts the megabytes chosen back to bytes, for example 64 becomes 67,108,864.
                mTileCache.setMemoryCapacity(((Number) mCapacityModel.getValue()).longValue() * MB);
                // Reads the capacity back from the cache rather than from the spinner, so the
                // label shows what the cache now holds.
                refresh();
            }
        });
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(apply);
        buttons.add(close);

        getContentPane().add(info, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Fills the label before pack() so its text counts in the window's size.
        refresh();
        pack();
        GuiUtilities.centerWindow(this);
        setVisible(true);
    }

    private void refresh()
    {
        mCapacityLabel.setText((mTileCache.getMemoryCapacity() / MB) + " MB");
    }
}
