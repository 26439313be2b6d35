/*
 * Shows the window's study thumbnail panel in a modal, resizable dialog with a single centred Ok
 * button. Ok, Enter through the default button, and cancel all just dispose the dialog.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// Presents the study thumbnails in a modal dialog.
public final class ThumbnailDialog extends EnhancedDialog implements ActionListener {

  private ViewerWindow viewer;
  private ViewingArea thumbnailPanel;
  private JButton okButton;

  public ThumbnailDialog(ViewerWindow viewer) {
    super(viewer, "Study Thumbnail", true);

    this.viewer = viewer;
    thumbnailPanel = this.viewer.studyState.thumbnails;

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(new EmptyBorder(8, 8, 8, 8));
    // Adding the shared thumbnail panel here takes it out of any container that held it, because a
    // Swing component has only one parent.
    panel.add(thumbnailPanel);

    addButtons(panel);

    setContentPane(panel);
    // Packing before centring gives the window its final size to centre on.
    pack();
    setResizable(true);
    GuiUtilities.centerWindowOnParent(this.viewer, this);
  }

  private void addButtons(JPanel panel) {
    Box box = new Box(BoxLayout.X_AXIS);
    box.setBorder(new EmptyBorder(8, 8, 8, 8));
    // Glue on both sides of the button keeps it centred.
    box.add(Box.createGlue());
    okButton = new JButton("Ok");
    okButton.addActionListener(this);
    getRootPane().setDefaultButton(okButton);
    box.add(okButton);

    box.add(Box.createGlue());
    panel.add(BorderLayout.SOUTH, box);
  }

  public final void ok() {
    dispose();
  }

  public final void cancel() {
    dispose();
  }

  public final void actionPerformed(ActionEvent event) {
    if (event.getSource() == okButton) {
      ok();
    }
  }
}
