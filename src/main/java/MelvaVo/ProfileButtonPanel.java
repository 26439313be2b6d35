/*
 * Stacks four profile buttons (edit, copy, delete, apply) in one column at a fixed size, with glue
 * below that takes up the spare height. updateForProfile enables or disables them and sets the
 * delete tooltip based on the chosen profile.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class ProfileButtonPanel extends JPanel
{
  private final JButton editButton;
  private final JButton copyButton;
  private final JButton deleteButton;
  private final JButton applyButton;

  public ProfileButtonPanel(JButton editButton, JButton copyButton, JButton deleteButton, JButton applyButton)
  {
    this.editButton = editButton;
    this.copyButton = copyButton;
    this.deleteButton = deleteButton;
    this.applyButton = applyButton;

    // The edit button's preferred size is taken before any resizing, and all four buttons are
    // pinned to it so they line up.
    Dimension buttonSize = this.editButton.getPreferredSize();
    applySize(this.editButton, buttonSize);
    applySize(this.copyButton, buttonSize);
    applySize(this.deleteButton, buttonSize);
    applySize(this.applyButton, buttonSize);

    setLayout(new GridBagLayout());
    GridBagBuilder gridBag = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.NONE, 0.0D, 0.0D).setInsets(0, 5, 5, 5);
    add(this.editButton, gridBag.setLocation(0, 0).getConstraints());
    add(this.copyButton, gridBag.setLocation(0, 1).getConstraints());
    add(this.deleteButton, gridBag.setLocation(0, 2).getConstraints());
    add(this.applyButton, gridBag.setLocation(0, 3).getConstraints());
    // Only this glue row has vertical weight, so the buttons stay packed at the top.
    add(Box.createGlue(), gridBag.setLocation(0, 4).setFill(GridBagConstraints.VERTICAL, 0.0D, 1.0D).getConstraints());
  }

  private static void applySize(JButton button, Dimension size)
  {
    button.setPreferredSize(size);
    button.setMinimumSize(size);
    button.setMaximumSize(size);
  }

  public final void updateForProfile(ProfileTemplateCellRenderer renderer)
  {
    // With no profile chosen, every button is disabled and the delete tooltip is cleared.
    if (renderer == null) {
      editButton.setEnabled(false);
      copyButton.setEnabled(false);
      deleteButton.setEnabled(false);
      deleteButton.setToolTipText(null);
      applyButton.setEnabled(false);
    } else {
      copyButton.setEnabled(true);
      applyButton.setEnabled(true);

      String tooltip = null;
      // A profile in use can only be copied or applied; its delete tooltip says why.
      if (renderer.selected) {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        tooltip = GuiUtilities.getToolTip("Profile deletion not allowed.", " Cannot delete the selected profile since  this profile is currently in use by MelvaVo.");
      }
      else
      {
        editButton.setEnabled(true);

        // A system-created profile can be edited but not deleted. For any other profile the
        // tooltip stays null, which clears an earlier message.
        if (renderer.isTemplateMatch()) {
          deleteButton.setEnabled(false);
          tooltip = GuiUtilities.getToolTip("Profile deletion not allowed.", " Cannot delete the selected profile since  it's a system created profile.");
        }
        else
        {
          deleteButton.setEnabled(true);
        }
      }

      deleteButton.setToolTipText(tooltip);
    }
  }
}
