package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.Iterator;
import java.util.Set;

/**
 * Resolves to a layout which has a "monitors" attribute that matches the number of monitors on the system. This is done numerically. If Viewer is running on a two-head system and there are two
 * templates with "monitors" set to "2", either may be chosen. No attempt is made to match based on monitor resolution, etc.
 */

public final class MonitorTemplateFinder implements RoamingTemplateResolver {

   /**
    * Returns the first template that defines a "monitors" attribute whose numeric value matches the number of screens of this machine.
    */
   public final RoamingTemplateIdentifier resolve(RoamingTemplateAttributes atts) {
      int screenCount = getScreenCount();
      Set templates = atts.getTemplateIdentifiers();
      // The set's iteration order decides which of several matching templates is returned.
      for (Iterator it = templates.iterator(); it.hasNext();) {
         RoamingTemplateIdentifier identifier = (RoamingTemplateIdentifier) it.next();
         String monitors = atts.getAttribute(identifier, "monitors");
         // Templates without a "monitors" attribute are skipped silently. Non-numeric values are
         // logged and skipped.
         if (monitors == null) {
            continue;
         }

         int value;
         try {
            value = Integer.parseInt(monitors);
         } catch (NumberFormatException e) {
            DebugLog.warn("Attribute monitors for RoamingTemplateIdentifier \"" + identifier + "\" is NaN: \"" + monitors + "\".");
            continue;
         }
         if (value == screenCount) {
            return identifier;
         }
      }

      // No template matches this machine's screen count.
      return null;
   }

   private static int getScreenCount() {
      return GuiUtilities.getScreenConfiguration().getCompositeScreen().getScreenCount();
   }
}
