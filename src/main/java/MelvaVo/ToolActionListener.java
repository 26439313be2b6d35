/*
 * Handles two action commands: "TC-TOOL" constructs a TCTool, and "MEMORY-STATUS" opens a frame
 * holding a MemoryMonitor whose surf is started once shown, stopped while the window is iconified
 * and restarted when deiconified; any other command does nothing.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MemoryMonitor;
import GuiUtilities.Util.TileCacheMonitorTool.TCTool;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public final class ToolActionListener extends ViewerAction2 {

    public final void handleAction(ActionEvent e) {
        // Calling equals on getActionCommand means a null command throws NullPointerException.
        if (e.getActionCommand().equals("TC-TOOL")) {
            new TCTool();
        } else if (e.getActionCommand().equals("MEMORY-STATUS")) {
            final MemoryMonitor mm = new MemoryMonitor();

            WindowAdapter wl = new WindowAdapter() {
                public void windowIconified(WindowEvent we) {
                    mm.surf.stop();
                }

                public void windowDeiconified(WindowEvent we) {
                    mm.surf.start();
                }
            };

            JFrame f = new JFrame("MelvaVo Memory Monitor");
            f.addWindowListener(wl);

            f.getContentPane().add("Center", mm);
            f.pack();
            GuiUtilities.setRelativeSize(f, 20);
            f.show();
            mm.surf.start();
        }
    }
}
