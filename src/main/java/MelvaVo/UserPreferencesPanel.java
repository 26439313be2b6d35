/*
 * Builds a tabbed preferences form for one modality. The tabs are user interface, window level and
 * image overlay, plus any panels contributed by viewer extensions. For known modalities, a "use
 * default" checkbox enables or disables the three built-in tabs. onInitialize must run before
 * onCleanup or isActive, because it creates the checkbox and the plugin panel list. onCleanup
 * stores the checkbox state, cleans up every subpanel, and queues the view settings to be applied
 * when the page is applied.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

public final class UserPreferencesPanel extends FormPanel implements ActionListener {
   private static final String WINDOW_LEVEL_TITLE = "Window Level";
   private static final String USER_INTERFACE_TITLE = "User Interface";
   private static final String IMAGE_OVERLAY_TITLE = "Image Overlay";
   private String title2;
   private LayoutProtocols modalityPreferences;
   private boolean unknownModality;
   private LayoutProtocol viewSettings;
   private JCheckBox useDefaultCheckBox;
   private SeriesLayoutOptionsPanel userInterfacePanel;
   private KeyPresetPanel windowLevelPanel;
   private OverlaySettingsPanel imageOverlayPanel;
   private JTabbedPane tabbedPane;
   private ImageIcon tabIcon;
   private List pluginPanels;

   /**
    * The view settings come from this modality's preferences. They are passed to the user
    * interface and window level panels, and the same object is applied later in onCleanup.
    */
   public UserPreferencesPanel(String _title, ModalityToolConfig _page, Modality _modality, ViewerSession _context) {
      super(_title, _page);
      this.context = _context;
      this.title2 = _title;
      this.modalityPreferences = _page.forModality(_modality);
      // An unknown modality gets no checkbox, and its tabs are never disabled.
      unknownModality = (_modality == Modality.UNKNOWN);
      this.viewSettings = modalityPreferences.getViewSettings();

      tabbedPane = new JTabbedPane();
      tabIcon = IconLoader.load("user-pref-tab-16.png");

      userInterfacePanel = new SeriesLayoutOptionsPanel(_title + " User Interface", _page, viewSettings, _modality, this.context);
      windowLevelPanel = new KeyPresetPanel(_title + " Window Level", _page, viewSettings, this);
      imageOverlayPanel = new OverlaySettingsPanel(_title + "Image Overlay", _page, _modality);
   }

   /**
    * This field is assigned in the constructor but only read in onInitialize, where it is used to
    * reach the main window's extensions.
    */
   private ViewerSession context;

   public final void onInitialize() {
      setLayout(new BorderLayout());
      // useDefault is read once here. It sets both the checkbox's initial state and the initial
      // enabled state of the tabs.
      boolean useDefault = modalityPreferences.isUsingDefault();

      if (!unknownModality) {
         useDefaultCheckBox = new JCheckBox ("Use default settings");
         // The checkbox is checked when the default settings are in use.
         useDefaultCheckBox.setSelected(useDefault);
         useDefaultCheckBox.addActionListener(this);
         add("North", useDefaultCheckBox);
      }

      tabbedPane.addTab (USER_INTERFACE_TITLE,  tabIcon, userInterfacePanel);
      tabbedPane.addTab (WINDOW_LEVEL_TITLE, tabIcon, windowLevelPanel);
      tabbedPane.addTab (IMAGE_OVERLAY_TITLE, tabIcon, imageOverlayPanel);

      // Each extension is asked for a panel, using the modality named by this panel's title.
      // Extensions that return null add no tab. Plugin panels are initialized as soon as they are
      // added, before the built-in panels.
      List extensions = context.getMainWindow().extensions.getContributors();
      pluginPanels = new ArrayList();
      for (Iterator iterator = extensions.iterator(); iterator.hasNext();) {
         ViewerExtension viewerExtension = (ViewerExtension) iterator.next();
         FormPanel modalityPanel = viewerExtension.getModalityPanel(Modality.getInstance(title2));
         if (modalityPanel != null) {
            pluginPanels.add(modalityPanel);
            tabbedPane.addTab(modalityPanel.getName(), tabIcon, modalityPanel);
            modalityPanel.onInitialize();
         }
      }

      userInterfacePanel.onInitialize();
      windowLevelPanel.onInitialize();
      imageOverlayPanel.onInitialize();

      // Index 0 is always the User Interface tab, because the built-in tabs are added first.
      tabbedPane.setSelectedIndex(0);
      if (!unknownModality) {
         // The built-in tabs are enabled exactly when useDefault is false, matching an unchecked
         // box.
         setTabsEnabled(!useDefault);
      }
      add ("Center", tabbedPane);
   } // onInitialize();

   /**
    * Selects and returns the first tab component that is an AdvancedLayoutPane. Throws
    * IllegalStateException when no tab holds one.
    */
   public final AdvancedLayoutPane showAdvancedLayoutPane() {
      AdvancedLayoutPane advancedLayoutPane = null;
      for(int i = 0; i < tabbedPane.getComponentCount(); i++) {
         Component component = tabbedPane.getComponent(i);
         if(component instanceof AdvancedLayoutPane) {
            advancedLayoutPane = (AdvancedLayoutPane)component;
            tabbedPane.setSelectedComponent(component);
            break;
         }
      }
      if (advancedLayoutPane == null) {
         throw new IllegalStateException("user does not have advanced layout pane");
      }
      return advancedLayoutPane;
   }

   /**
    * The view settings are not applied here; they are applied only when the page runs the queued
    * Runnable. Plugin panels are cleaned up last.
    */
   public final void onCleanup() {
      if (!unknownModality) {
         // For unknown modalities the checkbox is null and this step is skipped.
         modalityPreferences.setUsingDefault(useDefaultCheckBox.isSelected());
      }
      userInterfacePanel.onCleanup();
      windowLevelPanel.onCleanup();
      imageOverlayPanel.onCleanup();

      // Apply the view settings when the page is applied
      page.onApply(new Runnable() {
         public final void run() {
            modalityPreferences.applyViewSettings(viewSettings);
         }
      });

      for (Iterator iterator = pluginPanels.iterator(); iterator.hasNext();) {
         FormPanel panel = (FormPanel) iterator.next();
         panel.onCleanup();
      }
   }

   /**
    * Returns false until the panel is initialized. After that it returns true as soon as any
    * plugin panel is active, or this form, the user interface panel or the window level panel is
    * active.
    */
   public final boolean isActive() {
      if(!initialized) {
         return false;
      }

      for (Iterator iterator = pluginPanels.iterator(); iterator.hasNext();) {
         FormPanel panel = (FormPanel) iterator.next();
         if (panel.isActive()) {
            return true;
         }
      }

      if(super.isActive() ||
            userInterfacePanel.isActive() ||
            windowLevelPanel.isActive()) { 
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * Only events from the checkbox are handled; other sources are ignored.
    */
   public final void actionPerformed(ActionEvent e) {
      Object source  = e.getSource();
      if (source == useDefaultCheckBox) {
         // The checkbox is checked for the default settings, so checking it disables the tabs and
         // unchecking enables them.
         setTabsEnabled(!useDefaultCheckBox.isSelected());
      }
   }

   /**
    * Tabs are matched by title, so plugin tabs are left unchanged unless one shares a built-in
    * title. The tab header and the panel are both toggled. The cast assumes the component at index
    * i is the content of tab i.
    */
   private void setTabsEnabled(boolean enabled) {
      int tabCount = tabbedPane.getTabCount();
      for (int i = 0; i < tabCount; i++) {
         String tabTitle = tabbedPane.getTitleAt(i);
         if ( tabTitle.equals(USER_INTERFACE_TITLE) || 
              tabTitle.equals(WINDOW_LEVEL_TITLE) ||
              tabTitle.equals(IMAGE_OVERLAY_TITLE) ) {
            tabbedPane.setEnabledAt(i, enabled);
            FormPanel formPanel = (FormPanel)tabbedPane.getComponent(i);
            formPanel.setPanelEnabled(enabled);
         }
      }
   }

   // Utility functions to allow inner classes to access private members
   public static LayoutProtocol getViewSettings(UserPreferencesPanel p) {return p.viewSettings;}
   public static LayoutProtocols getModalityPreferences(UserPreferencesPanel p) {return p.modalityPreferences;}

}
