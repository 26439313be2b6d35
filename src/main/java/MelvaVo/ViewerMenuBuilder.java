/*
 * Builds the viewer window's menu bar on top of ViewerMenus. The create and addExtra methods
 * construct ToolMenuItems, and the add methods place them, interleaved with MenuEventType checks,
 * into the file, print, view, utilities and help menus. initialize assembles the bar.
 * addToolbarItems and addExtraItems must run first, because initialize adds toolsMenu and
 * viewComponent and updateMenuBar dereferences both. updateMenuBar enables items from a state flag
 * and disables layout and tools while the mode controller reports inUse.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJMenuAdaptor;

import Viewer.Gui.Mainframe.CViewer;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public final class ViewerMenuBuilder extends ViewerMenus {
   public ToolMenuItem recentFilesItem;

   public ToolMenuItem openFileItem;
   public ToolMenuItem exitItem;
   public ToolMenuItem seriesLayoutItem;
   public ToolMenuItem imageLayoutItem;
   private JMenu toolsMenu;

   public ToolMenuItem userPreferencesItem;
   public ToolMenuItem manageProfilesItem;
   public ToolMenuItem errorMessageListItem;
   public ToolMenuItem queueManagerItem;

   public ToolMenuItem userGuideItem;
   public ToolMenuItem quickReferenceItem;
   public ToolMenuItem aboutItem;
   public ToolMenuItem releaseNotesItem;
   public ToolMenuItem licensingItem;
   public ToolMenuItem supportContactItem;


   public ViewerMenuBuilder(ViewerWindow context) {
      super(context);
   }

   public final void initialize() {
      // Menus appear left to right in the order added, with the debug menu just before Help.
      menuBar = new JMenuBar();
      menuBar.setBorder(BorderFactory.createRaisedBevelBorder());
      menuBar.add(fileMenu);
      menuBar.add(printMenu);
      menuBar.add(viewMenu);
      menuBar.add(viewComponent);
      menuBar.add(utilitiesMenu);
      menuBar.add(toolsMenu);
      addDebugMenu(menuBar);
      menuBar.add(helpMenu);
      // The bar starts with items disabled, as updateMenuBar(false) would leave them.
      updateMenuBar(false);
   }

   public final void addToolbarItems() {
      // Other methods cast viewComponent to ViewOptionsMenu, so replacing it with another type
      // breaks them with ClassCastException.
      viewComponent = new ViewOptionsMenu((ViewerWindow)context);
   }

   public final void addExtraItems() {
      // The tools menu comes from the study model and is disabled by updateToolsMenu while the
      // controller is in use.
      toolsMenu = ((ViewerWindow)context).modelHolder.getStudyModel().createMenu();
   }

   public final void createExportItems() {
      super.createExportItems();
      ViewerWindow viewerContext = (ViewerWindow)context;
      openFileItem = new ToolMenuItem("OPEN-FILE", MenuStrings.CTRL_O, "Open File...", IconLoader.getIcon("open.png"), 'O', new OpenDicomDirAction(viewerContext));
      // The inherited printAllItem field holds the Close Window item here, and addFileItems places
      // it just above Exit.
      printAllItem = new ToolMenuItem("CLOSE-WINDOW", "Close Window", IconLoader.getIcon("close-window.png"), 0, getViewerContext().getDisplayModel());
      exitItem = new ToolMenuItem("EXIT", MenuStrings.CTRL_Q, "Exit", IconLoader.getIcon("exit-16.png"), 'Q', new ExitAction());
   }

   public final void addFileItems() {
      // Fixed items and the checkMenuType calls are interleaved in this order. Keep their relative
      // positions when inserting new items.
      fileMenu.add(getViewerContext().getDisplayModel().newWindowItem);
      this.checkMenuType(MenuEventType.FILE_WINDOW, fileMenu);
      this.checkMenuType(MenuEventType.LOGIN_MENU, fileMenu);
      this.checkMenuType(MenuEventType.USER_MENU, fileMenu);
      fileMenu.addSeparator();
      fileMenu.add(openFileItem);
      fileMenu.addSeparator();
      this.checkMenuTypeStrict(MenuEventType.FILE_EXPORT, fileMenu);
      fileMenu.add(exportAsItem);
      fileMenu.add(exportItem);
      this.checkMenuType(MenuEventType.FILE_AFTER_EXPORT, fileMenu);
      fileMenu.addSeparator();
      // The series set model supplies its own menu item, and updateMenuBar enables it through the
      // model.
      fileMenu.add(getViewerContext().getSeriesSetModel().menuItem);
      fileMenu.addSeparator();
      this.checkMenuType(MenuEventType.FILE_CLOSE, fileMenu);
      fileMenu.add(printAllItem);
      fileMenu.addSeparator();
      fileMenu.add(exitItem);
   }

   private ViewerModelHolder getViewerContext() {
      return ((ViewerWindow)context).modelHolder;
   }

   public final void addPrintItems() {
      this.checkMenuType(MenuEventType.PRINT, printMenu);
      // The print items come from the base class, after the PRINT check.
      printMenu.add(printSelectedItem);
      printMenu.add(printViewingAreaItem);
   }

   public final void createViewItems() {
      super.createViewItems();
      // Both layout items use the KEY_L accelerator constant, with mnemonics L and I, and each
      // gets its own LayoutActionListener.
      seriesLayoutItem = new ToolMenuItem("SERIES-LAYOUT", MenuStrings.KEY_L, "Series Layout...", IconLoader.getIcon("series-layout.png"), 'L', new LayoutActionListener((ViewerWindow) context));
      imageLayoutItem = new ToolMenuItem("IMAGE-LAYOUT", MenuStrings.KEY_L, "Image Layout...", IconLoader.getIcon("image-layout.png"), 'I', new LayoutActionListener((ViewerWindow) context));
   }

   public final void addViewItems() {
      viewMenu.add(seriesLayoutItem);
      viewMenu.add(imageLayoutItem);
      viewMenu.addSeparator();
      viewMenu.add(textOverlayItem);
      // The linking item comes from the main controller, which must be a ViewerModeController for
      // this cast to succeed.
      viewMenu.add(((ViewerModeController) context.mainController).linkingMode.getMenuItem());
      viewMenu.add(scaleRulerItem);
      viewMenu.add(toolbarItem);
      viewMenu.add(statusBarItem);
      viewMenu.addSeparator();
      this.checkMenuType(MenuEventType.ADVANCED_LAYOUT, viewMenu);
      this.addSeparatorIfAllowed();
      viewMenu.add(toolbarLocationMenu);
   }

   public final void addUtilityItems() {
      utilitiesMenu.add(userPreferencesItem);
      // Profile management is shown only when roaming profile services exist.
      if (context.session.preferenceStore.profileServices != null) {
         utilitiesMenu.add(manageProfilesItem);
      }

      this.checkMenuType(MenuEventType.UTILITIES_PROFILES, utilitiesMenu);
      utilitiesMenu.addSeparator();
      this.checkMenuType(MenuEventType.UTILITIES_HEADER, utilitiesMenu);
      utilitiesMenu.add(headerInfoItem);
      this.checkMenuType(MenuEventType.UTILITIES_QUEUE, utilitiesMenu);
      // The queue manager item is added only when the task manager is enabled, while the
      // UTILITIES_QUEUE check runs either way.
      if (TaskManagerFacade.isEnabled()) {
         utilitiesMenu.add(queueManagerItem);
      }

      this.checkMenuType(MenuEventType.UTILITIES_ERRORS, utilitiesMenu);
      utilitiesMenu.add(errorMessageListItem);
   }

   public final void addHelpItems() {
      // The lower-cased OS name is used only for the trace line.
      String osName = System.getProperty("os.name").toLowerCase();
      DebugLog.trace("Java system property reporting OS = " + osName);
      // With no help base URL the menu gets guide, quick reference and release notes. Otherwise
      // guide, quick reference, support and licensing appear only when a preference store exists,
      // followed by one item per accessible site. About is added last in both cases.
      if ((context.session.helpBaseUrl == null)) {
         helpMenu.add(userGuideItem);
         helpMenu.add(quickReferenceItem);
         helpMenu.addSeparator();
         helpMenu.add(releaseNotesItem);
      } else {
         if (context.session.preferenceStore != null) {
            helpMenu.add(userGuideItem);
            helpMenu.add(quickReferenceItem);
            helpMenu.addSeparator();
            helpMenu.add(supportContactItem);
            helpMenu.add(licensingItem);
            helpMenu.addSeparator();
         }
         List<AccessibleSite> sites = context.session.accessibleSites;
         Iterator<AccessibleSite> iterator = sites.iterator();
         while (iterator.hasNext()) {
            AccessibleSite site =  iterator.next();
            // The site name serves as both the action command and the label.
            helpMenu.add(new ToolMenuItem(site.name, site.name, IconLoader.getIcon("document.png"), 0, new OpenSiteAction((ViewerWindow) context, site)));
         }
      }
      helpMenu.add(aboutItem);
      // The finished help menu is registered with the context under MenuEventType.HELP.
      context.addMenu(MenuEventType.HELP, new MinimalJMenuAdaptor(helpMenu));
   }

   public final void createUtilityItems() {
      super.createUtilityItems();
      // manageProfilesItem is created unconditionally, but addUtilityItems adds it only when
      // profile services exist.
      userPreferencesItem = new ToolMenuItem("USER-PREFERENCES", MenuStrings.CTRL_U, "User Preferences...", IconLoader.getIcon("preferences.png"), 'P', new UserPreferenceDialog(context));
      manageProfilesItem = new ToolMenuItem("MANAGE-PROFILES", MenuStrings.CTRL_SHIFT_N, "Manage Profiles...", IconLoader.getIcon("profile.png"), 'M', new ManageProfilesAction(context));
      errorMessageListItem = new ToolMenuItem("ERROR-MESSAGE-LIST", "Error Message List", IconLoader.getIcon("exclamation.gif"), 'E', new ErrorListActionListener(context));
      // The queue manager action just shows the task manager frame.
      queueManagerItem = new ToolMenuItem("QUEUE-MANAGER", "Queue Manager", IconLoader.getIcon("task-manager.png"), 'Q', new ViewerAction2() {
         public final void actionPerformed(ActionEvent event) {
            TaskManagerFacade.getFrame().show();
         }
      });
   }

   public final void addExtraHelpItems() {
      // F1 opens the user guide. The guide and quick reference share HelpActionHandler, About and
      // release notes use HelpActionListener, and support and licensing both use
      // SupportContactActionListener with different commands.
      userGuideItem = new ToolMenuItem("USER_GUIDE", MenuStrings.F1_KEY, "MelvaVo User Guide (PDF)", IconLoader.getIcon("document.png"), 'U', new HelpActionHandler(context));
      quickReferenceItem = new ToolMenuItem("QUICK_REF", "Quick Reference (PDF)", IconLoader.getIcon("document.png"), 'Q', new HelpActionHandler(context));
      aboutItem = new ToolMenuItem("ABOUT", new StringBuffer().append("About ").append(CViewer.getProductName()).toString(), IconLoader.getIcon("logo.png"), 'A', new HelpActionListener(context));
      releaseNotesItem = new ToolMenuItem("RELEASE-NOTES", "Release Notes", IconLoader.getIcon("release-notes.png"), 'R', new HelpActionListener(context));
      supportContactItem = new ToolMenuItem("SERVICE-AND-SUPPORT-CONTACT-INFO", "Service & Support Contact Information", IconLoader.getIcon("document.png"), 0, new SupportContactActionListener(context));
      licensingItem = new ToolMenuItem(ProductInfo.OBTAIN_PRODUCT_COMMAND, "Licensing Assistant...", IconLoader.getIcon("document.png"), 0, new SupportContactActionListener(context));
   }

   /**
    * For example, state true with inUse false enables layout. State true with inUse true disables
    * layout and the tools menu and enables the view-options items. The tools menu depends only on
    * inUse, not on state.
    */
   public final void updateMenuBar(boolean state) {
      this.enableItems(state);
      exportItem.setEnabled(state);
      exportAsItem.setEnabled(state);
      getViewerContext().getSeriesSetModel().setEnabled(state);
      boolean inUse = ((ViewerModeController)context.mainController).inUse;
      boolean layoutEnabled = !inUse && state;

      seriesLayoutItem.setEnabled(layoutEnabled);
      imageLayoutItem.setEnabled(layoutEnabled);
      updateToolsMenu(inUse);
      // Repaints so the enabled-state changes show at once.
      menuBar.repaint();
   }

   public final void syncMenuSelections() {
      super.syncMenuSelections();
   }

   private void updateToolsMenu(boolean inUse) {
      ((ViewOptionsMenu)viewComponent).setItemsEnabled(inUse);
      toolsMenu.setEnabled(!inUse);
   }

   /**
    * Passes the flag to the view-options menu as the reference-lines selection.
    */
   public final void setToolbarEnabled(boolean state) {
      ((ViewOptionsMenu)viewComponent).setReferenceLinesSelected(state);
   }

   /**
    * Passes the linking mode to the view-options menu so its selection matches.
    */
   public final void updateToolbar(LinkingMode status) {
      ((ViewOptionsMenu)viewComponent).updateSelection(status);
   }
}
