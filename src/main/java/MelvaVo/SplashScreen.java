package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.Mainframe.CViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.border.MatteBorder;

/**
 *  Splash screen with a startup progress bar.
 */
public final class SplashScreen extends javax.swing.JWindow implements ProgressView
{
    private JProgressBar progressBar;

    public SplashScreen()
    {
        JPanel pane = new JPanel(new BorderLayout(12, 1));
        pane.setBorder(new MatteBorder(1, 1, 1, 1, Color.black));
        pane.setBackground(Color.ORANGE);

        ImageIcon icon = ViewerDataModel.getInstance().license.splashIcon;
        JLabel iconLabel = new JLabel(icon);

        JLayeredPane layeredPane = new JLayeredPane();
        layeredPane.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBounds(0, 0, icon.getIconWidth(), icon.getIconHeight());
        contentPane.setOpaque(true);
        contentPane.add(iconLabel, BorderLayout.CENTER);
        layeredPane.add(contentPane, JLayeredPane.FRAME_CONTENT_LAYER);

        JLabel copyrightNotice = new JLabel(ProductInfo.COPYRIGHT_NOTICE);
        copyrightNotice.setForeground(Color.WHITE);
        copyrightNotice.setFont(copyrightNotice.getFont().deriveFont(Font.PLAIN, 9.0f));
        // Places the label 22 pixels from the left edge and 20 pixels above the bottom of the
        // image, at its preferred size.
        copyrightNotice.setBounds(22, icon.getIconHeight() - 20, copyrightNotice.getPreferredSize().width, copyrightNotice.getPreferredSize().height);
        layeredPane.add(copyrightNotice, JLayeredPane.DEFAULT_LAYER);

        pane.add(layeredPane, BorderLayout.CENTER);

        this.progressBar = new JProgressBar();
        this.progressBar.setStringPainted(true);
        this.progressBar.setString(CViewer.getLoadingMessage());

        pane.add(BorderLayout.SOUTH, this.progressBar);

        setContentPane(pane);
        pack();
    }

    public final void setMessage(final String message)
    {
        // Any exception while updating the bar is swallowed, so a failed update never reaches the
        // startup code that called it.
        try
        {
            // The bar moves one step per call, so the number of calls should match the total given
            // to setProgress; JProgressBar clamps values beyond its maximum.
            this.progressBar.setValue(this.progressBar.getValue() + 1);
            this.progressBar.setString(CViewer.getLoadingMessage() + " [ " + message + " ]");
            Thread.yield();
        }
        catch (final Exception ignore)
        {
        }
    }

    public final void setProgress(final int total)
    {
        this.progressBar.setMaximum(total);
        this.progressBar.setValue(0);
        this.progressBar.setString(CViewer.getLoadingMessage());
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        GuiUtilities.centerWindow(this);
        show();
        toFront();
    }

    public final void close()
    {
        this.progressBar.setValue(0);
        this.progressBar.setString(CViewer.getLoadingMessage());
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        dispose();
    }

    public final void setStatus(final String title, final String message)
    {
        MultiMonitorOptionDialog.showMessageDialog(this, stripHtml(message), title, JOptionPane.ERROR_MESSAGE);
    }

    private static String stripHtml(final String html)
    {
        // Turns <br> and <br/> into newlines first, then removes opening tags (with attributes)
        // and closing tags; entities like &amp; are left as they are. For example,
        // "<b>Error</b><br>Disk" becomes "Error\nDisk".
        String result = html.replaceAll("\\<br/?\\>", "\n");
        result = result.replaceAll("\\<[a-zA-Z]+.*?\\>", "");
        result = result.replaceAll("\\</[a-zA-Z]+\\>", "");
        return result;
    }

    public final Component getComponent()
    {
        return this;
    }
}
