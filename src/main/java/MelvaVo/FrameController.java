package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Event.EventListener;

import SolneRix.SeriesHeader;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds a viewer's tool, linking and series state and keeps preferences, toolbar and menus in step
 * with it.
 */
public abstract class FrameController implements Refreshable, ViewingModel {
   public BaseViewerFrame viewer;
   /** The mouse tool that is currently active. */
   public MouseButtonTools activeTool;
   public ToolSet toolSet;
   /** Mouse tool used while a custom tool is active. */
   public StackingStrategy defaultTool;
   public ViewAction viewAction;
   public String searchText;
   public boolean overlayEnabled = false;
   public boolean cursorEnabled = false;
   public LinkingMode linkingMode;
   private EventListener linkingListener;
   public boolean presentationEnabled = false;
   public boolean ready = false;
   /** Whether the markup tools offer their advanced set. */
   public boolean advancedMode = false;
   /** Whether the frame's layouts scroll their views together. */
   public boolean synced = false;
   public boolean imageStickiness = false;
   /** Whether the viewer's toolbar is shown; reference lines are redrawn when it changes. */
   public boolean toolbarVisible = true;
   public StackModeListener stackModeAction;
   /** Keeps the transforms of the window's series views in step (3-D cursor sync). */
   public final ImageTransformTracker transformTracker = new ImageTransformTracker();
   /** The stacking tool in use: "FAST_STACK" (may skip images) or "STACK". */
   public String stackMode = "FAST_STACK";
   /** Set once the user has looked at the window's study (any context change of the frame). */
   public boolean studyViewed = false;
   /** Whether the image scroller may be used: the user's "Scroller Enabled" preference. */
   public boolean scrollerEnabled;
   public ShutterTool shutterTool;
   private SharedToolState toolState = new SharedToolState();
   public LinkingController patientLoader;
   public ImageViewCreator toolFactory = ImageViewCreator.DEFAULT;
   public PredicateProvider filter = PredicateProvider.TRUE_PROVIDER;
   private EventListener statusListener;
   private AssociatedSeriesSet selectionState = new AssociatedSeriesSet();
   public ViewerEvent pendingRequest;
   /**
    * Weak keys: an annotation leaves the map once nothing else refers to it. Values are always
    * null; only the keys matter.
    */
   private final Map annotationMap = Collections.synchronizedMap(new WeakHashMap<>());
   /**
    * Keyed by frame of reference; a later context for the same frame replaces the earlier one.
    */
   private final Map labelContexts = Collections.synchronizedMap(new java.util.HashMap());
   private final ViewerEventRouter handlerRegistry;

   public FrameController(BaseViewerFrame viewer) {
      this.viewer          = viewer;
      // Runs before the tools are made; subclasses must not rely on fields that are set later.
      initPlatform();
      this.toolSet         = new ToolSet();
      toolSet.setClickHandler(new ImageViewNavigator());
      toolSet.toolState    = toolState;
      this.defaultTool     = new StackingStrategy(viewer);
      // At start the tool set is the active mouse tool; defaultTool is what selectActiveTool(true)
      // switches to.
      this.activeTool      = toolSet;
      // The linking controller gets the tool that becomes active while a custom tool is in use.
      this.patientLoader   = new LinkingController(viewer, defaultTool);
      // Search text and the scroller setting are read once here; refresh later takes up only the
      // linking mode again.
      this.searchText      = this.viewer.session.preferenceStore.getSearchText();
      this.scrollerEnabled = this.viewer.session.preferenceStore.isUserLoadAllowed();
      this.stackModeAction = new StackModeListener(viewer);
      // Registers the listener that reports the linking status to the viewer on every view
      // selection.
      initialize();

      this.shutterTool      = new ShutterTool(viewer);

      // Reads the linking mode from preferences and applies it, posting a change event for viewer
      // windows.
      refreshRenderer();
      // Registered after the mode is applied, so the first mode change does not reach this
      // listener.
      initContent();

      // addHandler works only from here on; calling it from initPlatform or any earlier step would
      // find no registry.
      this.handlerRegistry = new ViewerEventRouter(viewer);
      // The region of interest tool shows its options above the view and learns the markup
      // selected there; the spine labels show the chooser of the next label.
      final RoiSettings roiSettings = new RoiSettings();
      addHandler(MeasurementToolsExtension.POLYGON, new ViewerEventFilter() {
         public ToolSettings resolveView(Viewer.Gui.ViewingArea.ImageView view) { return roiSettings; }
         public boolean acceptsEvent(EventObject event) { return event instanceof MarkupToolSelectionEvent; }
      });
      addHandler(AnnotationsExtender.SPINE_LABEL, new ImageViewToolFactory());
   }

   public final void setLayout(ImageViewCreator filter) { this.toolFactory = filter; }

   public final ImageViewCreator getLayout() {
      return toolFactory;
   }

   public void dispose() {
      // After dispose the linking listeners are unregistered and linkingListener is null.
      shutterTool.release();
      removeLinkingListeners();
   }

   private void initialize() {
      this.statusListener = new EventListener() {
         public final void eventReceived(final EventObject e) {
            FrameController.this.viewer.setLinkingStatus(FrameController.this.isLinkingActive());
         }
      };

      viewer.addEventListener(ImageViewSelectedEvent.class, statusListener);
   }

   public final void refreshRenderer() {
      // Keeps the current enabled flag; only the mode is taken from the preferences.
      setLinkingMode(LinkingMode.fromValue(viewer.session.preferenceStore.getLinkingMode()));
   }

   // Leaves linked stacking when one of these events arrives
   private void initContent() {
      this.linkingListener = new EventListener() {
         public final void eventReceived(final EventObject e) {
            // Only linked stacking is left; in cursor mode these events do nothing.
            if (FrameController.this.linkingMode == LinkingMode.LINKED_STACKING) {
               FrameController.this.setDisplayEnabled(false);
            }
         }
      };

      viewer.addEventListener(GridSeriesChangedEvent.class, linkingListener);
      viewer.addEventListener(ViewerRearrangedEvent.class, linkingListener);
   }

   private void removeLinkingListeners() {
      viewer.removeEventListener(GridSeriesChangedEvent.class, linkingListener);
      viewer.removeEventListener(ViewerRearrangedEvent.class, linkingListener);
      linkingListener = null;
   }

   abstract public void initPlatform();

   public final void applyViewAction() {
      viewer.setViewAction(viewAction);
   }

   public final ViewAction getViewAction() { return viewAction; }

   public final MouseButtonTools getActiveTool() { return activeTool; }

   public final LinkingController getPatientLoader() { return patientLoader; }

   public final LinkingController getLinkingController() { return patientLoader; }

   public final SharedToolState getToolState() { return toolState; }

   public final boolean isCustomToolActive() { return patientLoader.active; }

   public final boolean activateCustomTool(CustomTool tool) {
      // The active tool is switched before activation, whether or not activation then succeeds.
      if (!patientLoader.active) {
         selectActiveTool(true);
      }
      return patientLoader.activate(tool);
   }

   public final void deactivateCustomTool() {
      patientLoader.deactivate();
      // The custom tool is deactivated first, then the tool set becomes the active mouse tool
      // again.
      selectActiveTool(false);
   }

   /** The mouse tool that the views' mouse events go to: the tool set or the custom tool. */
   public final MouseButtonTools getLayoutTarget() { return activeTool; }

   /** Drops the chosen markup tool: the tool set is the active mouse tool again. */
   public final void resetRenderer() {
      selectActiveTool(false);
      if (viewer.imageArea != null) {
         viewer.imageArea.repaint();
      }
   }

   /**
    * Chooses the markup tool if it may be chosen now (there is one and the window has a selected
    * view): the markup tool's mouse tool becomes the active one.
    */
   public final boolean canSelect(final NamedViewerItem item) {
      final boolean allowed = item != null && viewer.imageArea != null && viewer.imageArea.getSelectedSeriesView() != null;
      if (allowed)
         selectActiveTool(true);
      return allowed;
   }

   private void selectActiveTool(final boolean custom) {
      // true routes mouse events to defaultTool, which serves custom and markup tools; false
      // routes them to the tool set.
      activeTool = custom ? defaultTool : toolSet;
   }

   public final ToolSettings getClearView() { return handlerRegistry.getActiveTool(); }
   public final void addHandler(final String hid, final ViewerEventFilter handler) { handlerRegistry.registerHandler(hid, handler); }

   public final void toggleOverlay() { overlayEnabled = !overlayEnabled; }
   public final boolean isOverlayEnabled() { return overlayEnabled; }

   public final void setDisplayEnabled(final boolean enabled) {
      setLinkingMode(linkingMode, enabled);
   }

   public final void setLinkingMode(LinkingMode mode) {
      setLinkingMode(mode, cursorEnabled);
   }

   /**
    * Order: store the new mode and flag, save the mode, then, for a ViewerWindow only, update
    * toolbar, menus and views and fire a ValueChangeEvent with the old and new values. The event
    * fires even when nothing changed.
    */
   public final void setLinkingMode(final LinkingMode newMode, final boolean newEnabled) {
      // A null mode falls back to the 3-D cursor.
      final LinkingMode mode = newMode == null ? LinkingMode.CURSOR_3D : newMode;

      final LinkingMode oldMode = this.linkingMode;
      this.linkingMode = mode;
      final boolean oldEnabled = this.cursorEnabled;
      this.cursorEnabled = newEnabled;

      applyDisplayMode();

      if (viewer instanceof ViewerWindow) {
         refreshBottomPanel();
         viewer.fireEvent(new ValueChangeEvent((ViewerWindow)viewer, oldMode, oldEnabled, mode, this.cursorEnabled));
      }
   }

   /** Stores the current linking mode in the preferences. */
   public final void applyDisplayMode() {
      // Only the mode is saved; the enabled flag is kept in memory.
      viewer.session.preferenceStore.setLinkingMode(linkingMode.value);
   }

   public final LinkingMode getDisplayMode() { return linkingMode; }
   public final boolean isCursorEnabled() { return cursorEnabled; }
   public final void toggleSelectionMode() {
      // Keeps the mode and flips only the enabled flag.
      setDisplayEnabled(!cursorEnabled);
   }

   public final boolean is3DCursor() {
      // With the enabled flag off, neither is3DCursor nor isLinked holds, whatever the mode.
      return (cursorEnabled && linkingMode == LinkingMode.CURSOR_3D);
   }

   public final boolean isLinked() {
      return (cursorEnabled && linkingMode == LinkingMode.LINKED_STACKING);
   }

   public final boolean isPresentationEnabled() { return presentationEnabled; }

   public final void setPresentationEnabled(final boolean enabled) {
      presentationEnabled = enabled;
      // Turning presentation off resets the shared tool state; turning it on keeps it.
      if(!this.presentationEnabled && toolState != null)
         toolState.reset();
   }
   public final void setReady(final boolean ready) { this.ready = ready; }
   /**
    * Whether the viewer takes input: ready once a series is loaded, not after a failed load. The
    * frame's extensions (markup tools, layout protocol capture) follow it.
    */
   public final void setEnabled(final boolean enabled) {
      setReady(enabled);
      viewer.setMenusVisible(enabled);
   }
   public final boolean isAvailable() { return ready; }
   public final boolean isMarkupEnabled() { return isAvailable(); }
   public final boolean isReady() { return ready; }
   /** Stacking is offered once the viewer is ready. */
   public final boolean isStackEnabled() { return isReady(); }
   public final void setStackMode(final String mode) { this.stackMode = mode; }

   public final void addSeries(final DicomSeries desc) {
      // A null series is ignored, and one that fails the current filter's predicate is dropped
      // without notice.
      if (desc == null)
         return;

      if (filter.getPredicate().evaluate(desc.header))
         selectionState.addSeries(desc);
   }

   public final void addSeriesFromHeader(final SeriesHeader header, SeriesLocation locator) {
      if (header == null)
         return;

      if (filter.getPredicate().evaluate(header))
         selectionState.addSeriesFromHeader(viewer.session.stateTracker, header, locator);
   }

   public final DicomSeries getSeries(String seriesUID) {
      return selectionState.getSeries(seriesUID);
   }

   public final List getAllSeries() {
      // Read-only view of the list the selection state holds; its later changes show through.
      return Collections.unmodifiableList(selectionState.getAllSeries());
   }

   public final List getDataSources() {
      return selectionState.getDataSources();
   }

   public final List getSourceList() {
      return selectionState.getSourceList();
   }

   public final void removeSeries(DicomSeries seriesInfo) {
      selectionState.removeSeries(seriesInfo);
   }

   public final void releaseSeriesExcept(Collection activeSeries) {
      selectionState.releaseSeriesExcept(activeSeries);
   }

   public final void releaseAll() {
      selectionState.releaseSeriesExcept((Collection) null);
   }

   public final boolean isImageStickiness() { return imageStickiness; }

   public final void setImageStickiness(final boolean yes) { imageStickiness = yes; }

   public final void setCursorLinking(final boolean enabled) {
      setLinkingMode(LinkingMode.CURSOR_3D, enabled);
   }

  /** Updates the tool bar and menu bar to reflect the linking mode. **/
   private void refreshBottomPanel() {
      if (!(viewer instanceof ViewerWindow))
         return;

      BaseViewerFrame base = (ViewerWindow)viewer;
      ToolbarBuilder viewMode = (ToolbarBuilder)base.toolbar;
      ViewerMenuBuilder menuBuilder = (ViewerMenuBuilder)base.frameState;
      ViewingArea v = base.imageArea;
      // Toolbar, menu builder or viewing area may not exist yet; then nothing is updated, but the
      // mode is still stored and the change event still fires.
      if (viewMode == null || menuBuilder == null || v == null)
         return;

      viewMode.setLinkMode(linkingMode, cursorEnabled);
      menuBuilder.updateToolbar(linkingMode);
      v.updateSeriesViews();
      // Turning on the 3-D cursor also clears the frame state.
      if (is3DCursor()) {
         viewer.setFrameState(false);
      }
   }

   public final void toggleDisplayMode() {
      // In cursor mode this flips on/off; from any other mode it switches to the cursor and
      // enables it.
      if (linkingMode == LinkingMode.CURSOR_3D) {
         toggleSelectionMode();
         return;
      }
      setLinkingMode(LinkingMode.CURSOR_3D, true);
   }

   public final StackModeListener getStackModeAction() { return stackModeAction; }
   public final ShutterTool getShutterTool() { return shutterTool; }
   public final ViewerEvent getPendingRequest() {
      return pendingRequest;
   }

   /**
    * Has the session's loader fetch the series (their headers, in layout order); the viewer's
    * layout manager places each one when it is ready.
    */
   public final void loadSeries(final List headers) {
      // The count passed is the list size; an empty list still reaches the task runner.
      viewer.session.taskRunner.loadSeries(headers, headers.size());
   }

   public final void setSearchText(String searchText) {
      this.searchText = searchText;
      // Each change is written straight to the preferences.
      viewer.session.preferenceStore.setSearchText(this.searchText);
   }

   public final String getSearchText() { return searchText; }

   /** The series view selected in the frame's viewing area, or null. */
   public final SeriesView getRenderer() {
      return viewer.imageArea.getSelectedSeriesView();
   }

   public final boolean isRendererReady() {
      // Needs presentation on, a selected series view and an online session; imageArea must
      // already exist.
      if (!presentationEnabled)
         return false;
      SeriesView mainPanel = viewer.imageArea.getSelectedSeriesView();
      if (mainPanel == null)
         return false;
      return viewer.session.isOnline();
   }

   public final boolean isLinkingActive() {
      if (!presentationEnabled)
         return false;
      SeriesView mainPanel = viewer.imageArea.getSelectedSeriesView();
      if (mainPanel == null)
         return false;
      return mainPanel.linkingActive;
   }

   public final PredicateProvider getFilter() { return filter; }
   public final void setFilter(PredicateProvider filter) {
      this.filter = filter;
   }

   /**
    * Annotations are weakly held keys and vanish once nothing else refers to them.
    */
   public final void addAnnotation(final Annotation an) { annotationMap.put(an, null); }

   /** The spine labelling context of the frame of reference, or null if none was added. */
   public final ViewerContext findContext(final FrameOfReference frame) { return (ViewerContext) labelContexts.get(frame); }

   public final void addContext(final ViewerContext context) { labelContexts.put(context.frame, context); }

   public final Annotation findAnnotation(final AnnotationKey uid) {
      if (uid == null)
         return null;

      final Set         annotations = annotationMap.keySet();
      final Iterator i           = annotations.iterator();

      // Iterating a synchronized map's key set is not itself locked, so concurrent changes can
      // throw here.
      while (i.hasNext()) {
         final Annotation an = (Annotation)i.next();
         // Keys are matched by identity, not by equality.
         if (uid == an.uid)
            return an;
      }
      return null;
   }

   /**
    * Takes up the preferences again (the linking mode) and repaints the viewing area.
    */
   public void refresh() {
      refreshRenderer();
      if (viewer.imageArea != null) {
         viewer.imageArea.repaint();
      }
   }

   public final void refreshLayout() {
      refresh();
   }

   /**
    * Takes up the preferences again and brings the menus in line with this state.
    */
   public final void resetLayout() {
      refresh();
      viewer.resetState();
   }

   /**
    * Drops the annotations the viewer holds.
    */
   public final void clearLayout() {
      clearAnnotations();
   }

   public final void clearAnnotations() {
      final Set         annotations = annotationMap.keySet();
      final Iterator i           = annotations.iterator();

      while (i.hasNext()) {
         final Annotation an = (Annotation)i.next();
         // Every annotation is reset before the map is emptied.
         if (an != null)
            an.reset();
      }
      annotationMap.clear();
   }
}
