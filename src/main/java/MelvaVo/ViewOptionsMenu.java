/*
 * Tools menu extended with linking options. createActions builds the reference lines check item
 * and two grouped linking items, so it must run before buildMenu, which adds them with the
 * inherited stacking, flip, rotate, reset and invert actions. Both linking items share one
 * listener, which turns the chosen mode on with the cursor enabled. updateSelection and
 * setItemsEnabled keep the items in line with the current mode.
 */
package MelvaVo;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

public final class ViewOptionsMenu extends ToolsMenu {

   private static final String ICON_REFERENCE_LINES     = "reference-lines.png";
   private static final String ICON_REFERENCE_LINES_EX  = "reference-lines-bounded.png";
   private static final String ICON_3D_CURSOR           = "cursor3d.png";
   private static final String ICON_LINKED_STACKING     = "linked-stacking.png";

   public AcceleratorCheckBoxMenuItem referenceLines;
   public AcceleratorMenuItem cursor3D;
   public AcceleratorMenuItem linkedStacking;

   public ViewOptionsMenu(ViewerWindow owner) {
      super(owner);
   }

   public final void setReferenceLinesSelected(boolean set) {
      referenceLines.setSelected(set);
   }

   /**
    * While the 3-D state holds, stack sync and both linking items are disabled; they are enabled
    * again when it is false.
    */
   public final void setItemsEnabled(boolean threeDState) {
      stackSyncAction.setEnabled(!threeDState);
      linkedStacking.setEnabled(!threeDState);
      cursor3D.setEnabled(!threeDState);
   }

   public final void createActions() {
      super.createActions();

      // The reference lines item always starts with the bounded icon and unselected.
      referenceLines = new AcceleratorCheckBoxMenuItem("REFERENCE-LINES", MenuStrings.KEY_R,
            "Reference Lines",
            getReferenceLinesIcon(true), 0, false, new ReferenceLinesAction((ViewerWindow) viewer));

      // One listener serves both items; selecting either sets that mode with linking enabled,
      // which also stores it in the preferences.
      ModeSelectAction itemListener = new ModeSelectAction((ViewerWindow) viewer) {
         public final void applyMode(final LinkingMode dm) {
            viewer.mainController.setLinkingMode(dm, true);
         }
      };

      // The item matching the frame's current linking mode starts selected.
      final LinkingMode dm = ((ViewerWindow) viewer).getContext().linkingMode;

      // The group makes the 3-D cursor and linked stacking items mutually exclusive.
      ButtonGroup g = new ButtonGroup();
      cursor3D       = new AcceleratorMenuItem("3D-CURSOR", "3-D cursor",
            IconLoader.loadIcon(ICON_3D_CURSOR),
            dm == LinkingMode.CURSOR_3D, itemListener);

      linkedStacking = new AcceleratorMenuItem("LINKED-STACKING", "Linked stacking",
            IconLoader.loadIcon(ICON_LINKED_STACKING),
            dm == LinkingMode.LINKED_STACKING, itemListener);

      g.add(cursor3D);
      g.add(linkedStacking);
   }

   /**
    * Runs after createActions, since it adds the items createActions creates.
    */
   public final void buildMenu() {
      super.buildMenu();

      add(referenceLines);
      addSeparator();

      add(cursor3D);
      add(linkedStacking);
      addSeparator();

      add(fastStackAction);
      add(stackAction);
      add(flipVerticalAction);
      add(flipHorizontalAction);
      addSeparator();

      add(rotateLeftAction);
      addSeparator();

      add(resetAction);
      addSeparator();

      // The cine preset and scroller button come from the frame's controller, so the controller
      // must be a ViewerModeController.
      add(((ViewerModeController)viewer.mainController).stackTool.cinePresetItem);
      add(((ViewerModeController)viewer.mainController).presentationTool.scrollerToolbarButton);
      addSeparator();
      addOptionalItems();
      add(invertAction);
   }

   public static ImageIcon getReferenceLinesIcon(final boolean bounded) {
      return bounded ? IconLoader.loadIcon(ICON_REFERENCE_LINES_EX) : IconLoader.loadIcon(ICON_REFERENCE_LINES);
   }

   public static void update() {
   }

   private void addOptionalItems() {
      addLinkingSection();
   }

   /**
    * Selects the item for the mode; a mode other than these two leaves both unselected.
    */
   public final void updateSelection(final LinkingMode dm) {
      linkedStacking.setSelected(dm == LinkingMode.LINKED_STACKING);
      cursor3D.setSelected(dm == LinkingMode.CURSOR_3D);
   }
}
