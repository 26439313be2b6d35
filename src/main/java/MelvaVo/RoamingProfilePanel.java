/*
 * Panel that lists roaming user profiles in two category sub-panels, general and layout, stacked
 * above a progress bar and a Close button. loadProfiles resets each category panel, then runs a
 * task on the shared CallTaskRunner that fetches the profile list while reporting progress. On
 * success, each panel receives the profiles filtered to its own category. On failure, an error
 * dialog appears and every panel is marked as failed. The progress panel's start and stop
 * callbacks switch all category panels busy and idle. Close cancels the current task, then runs
 * the supplied callback.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public final class RoamingProfilePanel extends JPanel {
   /**
    * Keyed by Category and filled by createCategoryPanel during construction; it is iterated to
    * reset panels, set busy state and deliver results.
    */
   private Map categoryPanels = new HashMap();
   private final ProgressPanel2 progress;
   private final ProfileAccessor service;
   /**
    * Passed to each CategoryPanel, so the panels submit work through the same runner that
    * cancelLoading cancels.
    */
   private final CallTaskRunner loader;

   public RoamingProfilePanel(ProfileAccessor service, final Runnable onClose) {
      this.service = service;
      setLayout(new BorderLayout());

      JButton button = new JButton("Close");
      button.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            // Cancellation happens before onClose runs.
            RoamingProfilePanel.this.cancelLoading();
            onClose.run();
         }
      });

      // Progress range is 0 to 100; the load task sets 10 before fetching.
      progress = new ProgressPanel2(0, 100);
      // The loader must exist before the category panels are created below, because
      // createCategoryPanel hands it to each CategoryPanel and would otherwise pass null.
      loader = new CallTaskRunner(progress, this.service);
      progress.addListener(new Startable() {
         public final void start() {
            RoamingProfilePanel.applyBusy(RoamingProfilePanel.this, true);
         }

         public final void stop() {
            RoamingProfilePanel.applyBusy(RoamingProfilePanel.this, false);
         }
      });
      JPanel categoryPanelsPanel = new JPanel();
      categoryPanelsPanel.setLayout(new GridBagLayout());
      // General sits at grid row 0 anchored north and layout at row 1 anchored south. Both fill
      // their cells and share extra space equally, with weights of 1.0.
      categoryPanelsPanel.add(
         createCategoryPanel(ViewerSettingKeys.generalCategory, service),
         new GridBagBuilder().setLocation(0, 0).setAnchor(GridBagConstraints.NORTH).
         setFill(GridBagConstraints.BOTH, 1.0D, 1.0D).setInsets(10, 10, 10, 10).setSize(1, 1).getConstraints());
      categoryPanelsPanel.add(
         createCategoryPanel(ViewerSettingKeys.layoutCategory, service),
         new GridBagBuilder().setLocation(0, 1).setAnchor(GridBagConstraints.SOUTH).
         setFill(GridBagConstraints.BOTH, 1.0D, 1.0D).setInsets(10, 10, 10, 10).setSize(1, 1).getConstraints());

      add(categoryPanelsPanel, BorderLayout.CENTER);
      add(createButtonBar(button), BorderLayout.SOUTH);
   }

   public final void cancelLoading() {
      loader.cancelCurrentTask();
   }

   private void setPanelsBusy(boolean busy) {
      Iterator iterator = categoryPanels.values().iterator();
      while(iterator.hasNext()) {
         CategoryPanel panel = (CategoryPanel) iterator.next();
         panel.setBusy(busy);
      }
   }

   private JPanel createCategoryPanel(Category category, ProfileAccessor profileAccessor) {
      CategoryPanel categoryPanel = new CategoryPanel(profileAccessor, category, loader);
      categoryPanels.put(category, categoryPanel);
      setCategoryTitle(category, categoryPanel);
      return categoryPanel;
   }

   private static void setCategoryTitle(Category category, JPanel categoryPanel) {
      // For a category named Layout, the title is "Layout Profiles", drawn in a 14-point font.
      TitledBorder titledBorder = new TitledBorder(new StringBuffer().append(category.getName()).append(" Profiles").toString());
      titledBorder.setTitleFont(titledBorder.getTitleFont().deriveFont(14f));
      categoryPanel.setBorder(titledBorder);
   }

   public final void loadProfiles() {

      Callable task = new Callable() {
         // Starts progress, shows the message, sets 10 and returns listProfiles' result to the
         // listener. finishProgress sits in finally, so progress ends even when listProfiles
         // throws.
         public final Object call() throws Exception {
            try {
               RoamingProfilePanel.getProgress(RoamingProfilePanel.this).startProgress();
               RoamingProfilePanel.getProgress(RoamingProfilePanel.this).setMessage("Retrieving profile list");
               RoamingProfilePanel.getProgress(RoamingProfilePanel.this).setProgress(10);
               return RoamingProfilePanel.getService(RoamingProfilePanel.this).listProfiles();
            }
            finally {
               RoamingProfilePanel.getProgress(RoamingProfilePanel.this).finishProgress();
            }
         }
      };

      CallAdapter listener = new CallAdapter() {
         // Shows the formatted error in a dialog on this panel's window, then marks every category
         // panel as failed so none keeps waiting for data.
         public final void handleException(Exception error) {
            MultiMonitorOptionDialog.showMessageDialog(
               SwingUtilities.windowForComponent(RoamingProfilePanel.this),
               (new StringBuffer().append("Error retrieving profile list: ")).append(CategoryPanel.formatError(error)).toString(),
               "Roaming Profile Error", JOptionPane.ERROR_MESSAGE
            );
            Iterator iterator = RoamingProfilePanel.getCategoryPanels(RoamingProfilePanel.this).values().iterator();
            while (iterator.hasNext()) {
               CategoryPanel categoryPanel = (CategoryPanel) iterator.next();
               categoryPanel.markLoadFailed();
            }

         }

         public final void handleSuccess(Object data) {
            ProfileIdentifierCollection profileIdentifierCollection = (ProfileIdentifierCollection) data;
            Iterator iterator = RoamingProfilePanel.getCategoryPanels(RoamingProfilePanel.this).values().iterator();
            while (iterator.hasNext()) {
               CategoryPanel categorypanel = (CategoryPanel) iterator.next();
               // Each panel receives only the identifiers of its own category from the full list.
               categorypanel.setProfiles(profileIdentifierCollection.filterByCategory(categorypanel.category));
            }

         }
      };

      // Panels are reset before the task is submitted, so their earlier lists are cleared first.
      for (Iterator iterator = categoryPanels.values().iterator(); iterator.hasNext();) {
         CategoryPanel categorypanel = (CategoryPanel) iterator.next();
         categorypanel.reset();
      }

      loader.runTask(task, listener);
   }

   private JPanel createButtonBar(JButton button) {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout());
      buttonPanel.add(button);
      // The progress panel sits above the button row.
      panel.add(progress, BorderLayout.NORTH);
      panel.add(buttonPanel, BorderLayout.SOUTH);
      return panel;
   }

   /**
    * Static accessors below let the anonymous classes reach this panel's private state.
    */
   public static void applyBusy(RoamingProfilePanel panel, boolean busy) {
      panel.setPanelsBusy(busy);
   }

   public static ProgressPanel2 getProgress(RoamingProfilePanel panel) {
      return panel.progress;
   }

   public static ProfileAccessor getService(RoamingProfilePanel panel) {
      return panel.service;
   }

   public static Map getCategoryPanels(RoamingProfilePanel panel) {
      return panel.categoryPanels;
   }
}
