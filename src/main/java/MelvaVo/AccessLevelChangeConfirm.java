package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.teachingfile.AccessLevel;

import java.awt.Component;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Carries out user confirmation when changing access levels. This class takes into account the
 * type of access levels granted to a user to view and modify individual objects.
 * 
 */
public abstract class AccessLevelChangeConfirm {

   /**
    * Check if the change ought to be allowed.
    * 
    * @param fromLevel original access level
    * @param toLevel new level, not equal to original
    * @return true if change of from level to to level ought to be allowed
    */
   public abstract boolean isAllowedChange(AccessLevel fromLevel, AccessLevel toLevel);

   /**
    * Get the other access levels beside the creator access level
    * 
    * @return Get all levels beside the creator access level
    */
   public abstract Set getOtherLevels();

   /**
    * Get the current list of allowable access levels
    * 
    * @return Get current level with other levels
    */
   public abstract Set getAffectedLevels();

   /**
    * Does the context contain associated study or content ids
    * 
    * @return Determine if associations exists
    */
   public abstract boolean hasAssociations();

   /**
    * Get the access level
    * 
    * @return Get access level
    */
   public abstract AccessLevel getAccessLevel();

   /**
    * Display an option dialog notifying the user of the access level change and that any associations
    * to this object will be removed as a result. Returns true if the user wants to continue with the change.
    * 
    * @param parent parent of dialog
    * @param newLevel level to get dialog confirmation for
    * @param objectLabel label for dialog
    * @param relatedObjectLabel label for related object
    * @param hasRelatedObject does the object have a related object
    * @return true if the user wishes to continue with the access level change
    */
   public final boolean confirmChange(Component parent, AccessLevel newLevel, String objectLabel,
         String relatedObjectLabel, boolean hasRelatedObject) {
      String[] options = { "Confirm change", "Cancel change" };
      // The affected levels are removed from the full set, so the message names every other level
      // as losing its associations.
      Set affectedLevels = getAffectedLevels();
      Set otherLevels = AccessLevel.getAllAccessLevels();
      // getAllAccessLevels is modified in place; this relies on it handing back a set that can be
      // changed.
      otherLevels.removeAll(affectedLevels);

      List otherLevelLabels = AccessLevel.getLabels(otherLevels);
      List affectedLevelLabels = AccessLevel.getLabels(affectedLevels);
      String otherLevelText = StringJoin.listJoin(otherLevelLabels, " or ");
      String affectedLevelText = StringJoin.listJoin(affectedLevelLabels, " or ");
      String message =
            "Changing the Access Level of this " + objectLabel + " to " + newLevel.getLabel()
                  + "\nwill remove any associations with existing\n" + otherLevelText + " "
                  + relatedObjectLabel + ".";
      if (hasRelatedObject) {
         message +=
               "\n\nIf you have created new " + relatedObjectLabel + "\nto be associated with this "
                     + objectLabel + ",\ntheir Access Level will also be changed to\n"
                     + affectedLevelText + ".";
      }
      // Cancel is the default button, so pressing Enter does not confirm the change.
      int result =
            MultiMonitorOptionDialog.showOptionDialog(parent, message, "Access Level Change",
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
                  options[1]);
      // Closing the dialog counts as cancelling; only the Confirm button returns true.
      if (result == JOptionPane.CLOSED_OPTION) {
         result = JOptionPane.NO_OPTION;
      }
      return result == JOptionPane.YES_OPTION;
   }
}
