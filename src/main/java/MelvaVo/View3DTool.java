/*
 * Builds and owns a 3D reconstruction viewer window. create makes the tool with a ViewerWindow
 * subclass whose onSelectionChanged sends the source view's dataset to the tool's
 * ReconstructionController. setViewer prepares the frame, attaches the controller and its
 * interactor, and sets the icon and a three-plus-one layout. It also marks the host pane in use
 * and adds the window to the session. refresh clears the reconstruction after the base refresh.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public final class View3DTool extends CloseAllOperation {   
   private final PerspectiveController context;
   public ReconstructionController view3D = null;


   public static View3DTool create(final PerspectiveController context) {
      final View3DTool tool = new View3DTool(context);
      // The anonymous window reaches this tool through its owner field and uses the view3D that
      // setViewer assigns.
      tool.setViewer(new ViewerWindow(((BasePreference)context).session, tool, ItemKind.VIEW_3D) {
         public final void createView() {
            componentFactory = new ViewerComponentFactory(this);
         }


         // Only the source dataset is used; the target view is ignored.
         public final void onSelectionChanged(final ImageView source, final ImageView target) {
            ((View3DTool)owner).view3D.showDataset(source.getDataset(), null);
         }
      });
      return tool;
   }


   private View3DTool(final PerspectiveController context) {
      super(context.session.getWindowAccess());
      this.context = context;
   }


   public final void setViewer(final ViewerWindow viewer) {
      super.setViewer(viewer);
      // the window's viewing area and controllers are built before the reconstruction uses them
      viewer.prepareFrame();
      // The controller is created on the prepared frame, and its interactor is registered on the
      // same window right after.
      view3D = new ReconstructionController(viewer, context);
      viewer.registerInteractor(view3D.viewerInteractor);
      viewer.setIcon("/Viewer/Gui/Icons/3d-view-icon.png");
      viewer.imageArea.applyLayout(new ThreePlusOneLayout(), true);

      final ViewerModeController pane = viewer.host;
      pane.inUse = true;
      pane.setPendingRequest(new KeyPressFilter(viewer));
      ((BasePreference)context).session.addWindow(viewer);
   }


   /**
    * The returned action takes a new viewer from the layout manager and allows a limit of 2
    * windows. When a frame opens, it deactivates this tool's window and refreshes it, which also
    * clears the reconstruction.
    */
   public final NewWindowAction createLayoutState() {
      return new NewWindowAction() {
         public final ViewerWindow resolveViewingFrame(final ViewerSession session) {
            return session.getLayoutManager().getNewViewer();
         }


         public final void openViewingFrame(final ViewerWindow viewer) {
            View3DTool.this.viewer.active = false;
            View3DTool.this.refresh();
         }


         public final int getWindowLimit() {
            return 2;
         }
      };
   }


   /**
    * The base refresh runs first, then clearReconstruction; view3D is set only once setViewer has
    * run.
    */
   public final void refresh() {
      super.refresh();
      view3D.clearReconstruction();
   }


   public final ReconstructionController getView3D() {
      return view3D;
   }
}
