/*
 * Mutable holder for one view's state: a fixed description and layout state from the constructor,
 * plus a selected layout, an active flag and a visible flag. Setters store values as given, with
 * no checks or notifications.
 */
package MelvaVo;

/** A basic default ViewerState implementation */
public final class ViewStateHolder implements ViewerState { 
   private final SeriesViewDescription owner; 
   private final SeriesViewState settings; 
   private ViewLayout selectedItem; 
   /**
    * A new holder starts inactive, visible and with no selected layout, until the setters change
    * these.
    */
   private boolean enabled = false; 
   private boolean visible = true;

   public ViewStateHolder(final SeriesViewDescription contextProxy, final SeriesViewState state) { 
      owner = contextProxy; 
      settings = state; 
   }


   public final SeriesViewDescription getViewerContext() {
      return owner; 
   }
   

   public final SeriesViewState getLayoutState() { 
      return settings; 
   }


   public final ViewLayout getSelectedItem() { 
      return selectedItem; 
   }


   public final void setSelectedItem(final ViewLayout item) {
      selectedItem = item; 
   }


   public final void setActive(final boolean active) {
      enabled = active; 
   }


   public final boolean isActive() { 
      return enabled; 
   } 


   public final boolean isVisible() { 
      return visible; 
   }


   public final void setVisible(final boolean b) { 
      visible = b; 
   }
}
