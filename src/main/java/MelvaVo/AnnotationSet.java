/*
 * Keeps the annotation tools of the image currently shown in a viewport, loading them from a
 * shared registry and tracking which one is active. Several entry points first call syncWithImage,
 * which reloads the list when the viewport's image changes or no image is available, so hit
 * testing, removal and painting work on the current image's tools. Pointer input either selects a
 * tool by hit test and drags one of its handles, or feeds points into the tool being drawn.
 * Finished valid tools are numbered and stored back in the registry. Each change of active tool
 * goes through applyActiveTool, which deselects the others and tells the listener.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import SolneRix.ImageId;

import StringUtilities.StringPad;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.commons.collections.Predicate;

public class AnnotationSet
{
   /**
    * Replaced on each rebuild with the registry's list for the current image, or an empty list
    * when no image is available.
    */
   private java.util.List tools = null;
   public AnnotationCollection toolRegistry;
   private ViewportModel imageContext;
   /**
    * Within this class only applyActiveTool assigns it; null means no tool is active.
    */
   public Annotation activeTool;
   /**
    * Image whose tools are loaded; syncWithImage compares against it and sets it to null while no
    * image is available.
    */
   private ImageId currentImageId = null;
   public AnnotationSet.ToolListener toolListener = null;

   public AnnotationSet(AnnotationCollection registry, ViewportModel context) {
      toolRegistry = registry;
      imageContext = context;
      // Loads the current image's tools with both the repaint and restore flags off.
      rebuildTools( false );
   }

   public final void setToolListener( AnnotationSet.ToolListener value ) {
      toolListener = value;
   }

   public final boolean hasIncompleteActiveTool() {
      return activeTool == null ? false : !activeTool.isComplete();
   }

   public final boolean activeToolIsSelected() {
      return activeTool == null ? false : activeTool.isSelected();
   }

   /**
    * While a tool is still being drawn, no hit test is done and true is returned, so the point
    * stays with that tool. Otherwise a hit tool becomes active and starts dragging the hit handle
    * (true), and a miss returns false.
    */
   public final boolean dispatchPoint( Coordinate4D imageLocation ) {
      syncWithImage();
      if ( hasIncompleteActiveTool() )
         return true;
      else {
         ServicePair hitResult;
         if ( (hitResult = findToolAt( imageLocation )) != null ) {
            Annotation tool = hitResult.leftItem;
            applyActiveTool( tool, false, true, false );
            tool.dragHandle( hitResult.rightItem, imageLocation );
            return true;
         }
         else
            return false;
      }
   }

   public final void deselectTool() {
      setActiveTool(( Annotation )null );
   }

   /**
    * The first hit is kept unless a later hit tool is marked preferred, which replaces it. The
    * result is therefore the last preferred tool hit, or else the first hit. Returns null on no
    * hit, otherwise the tool paired with its hit handle.
    */
   public final synchronized ServicePair findToolAt( Coordinate4D locationInImage ) {
      syncWithImage();
      // The 8-pixel screen tolerance, converted to image units at the current zoom.
      double dist = getImageTolerance();
      Annotation hitResultX = null;
      HandleType rightItemX = null;

      Annotation tool;
      HandleType handle;
      for ( Iterator ui = tools.iterator(); ui.hasNext(); )
         if (( handle = ( tool = ( Annotation )ui.next())
           .hitTest( locationInImage, dist )) != Annotation.NO_HANDLE
           && ( hitResultX == null || tool.preferred )) {
            hitResultX = tool;
            rightItemX = handle;
         }

      return hitResultX == null ? null : new ServicePair( hitResultX, rightItemX );
   }

   public final void addPointToActiveTool( Coordinate4D imageLocation ) {
      if ( activeTool != null ) {
         if ( activeTool.isComplete() )
            throw new IllegalStateException( "Cannot add a new point to a complete object" );

         Annotation tool = activeTool;
         tool.addPoint( imageLocation );
         // Adding a point may finish the tool. A valid finished tool is numbered and registered;
         // an invalid one is removed and the list reloaded. The tool is held here, since finishing
         // a polygon trace adds its region, which becomes the active tool: the trace is then only
         // dropped, so that the region stays active and is kept when the button is released.
         if ( tool.isComplete() ) {
            if ( tool.isValid() )
               completeTool( tool );
            else if ( tool != activeTool )
               removeTool( tool );
            else
               removeAndRefresh( tool );
         }
      }
   }

   /**
    * The number comes from the tool's rank among the sorted visible tools. Global tools go to the
    * registry's shared list, others under the current image's id.
    */
   private void completeTool( Annotation tool ) {
      tool.setNumber( getToolNumber( tool ));
      if ( tool.isGlobal() )
         toolRegistry.addGlobal( tool );
      else
         toolRegistry.addForImage( imageContext.getImageId(), tool );
   }

   public final void resetActiveTool() {
      if ( activeTool != null )
         activeTool.setActiveHandle( Annotation.NO_HANDLE );
   }

   public final void updateActiveTool( Coordinate4D imageLocation ) {
      if ( activeTool != null )
         activeTool.moveActivePoint( imageLocation );
   }

   public final boolean activeToolHasEnded() {
      return activeTool != null && activeTool.hasEnded();
   }

   public final void commitActiveTool() {
      if ( activeTool != null )
         activeTool.commit();
   }

   /**
    * Returns a new list, so callers may remove tools while iterating it, as removeIncompleteTools
    * does.
    */
   public final synchronized java.util.List getCompletedTools() {
      java.util.List list = new ArrayList();
      Annotation tool;
      for ( Iterator ui = tools.iterator(); ui.hasNext(); )
         if (( tool = ( Annotation )ui.next()).isComplete() )
            list.add( tool );

      return list;
   }

   /**
    * Iterates the live list rather than a copy.
    */
   public final Iterator toolIterator() {
      return tools.iterator();
   }

   /**
    * Sums, over all tools, the line counts a fresh OverlayTextFormatter reports for each.
    */
   public final synchronized int getTotalPointCount() {
      int count = 0;
      OverlayTextFormatter textFormatter = new OverlayTextFormatter();

      for ( Iterator ui = tools.iterator(); ui.hasNext(); )
         count += textFormatter.countLines(( Annotation )ui.next());

      return count;
   }

   private double getImageTolerance() {
      return measureDistance( HIT_DISTANCE, getTransform());
   }

   // Converts a horizontal screen distance into image coordinates.
   private static double measureDistance( double pixels, ImageViewTransform gm ) {
      // Maps the screen origin and the point pixels to its right into image space; the length of
      // their difference is the distance in image units. For example, 8 pixels at a zoom of 2
      // screen pixels per image unit gives 4.
      Point2D start = new Point2D.Double( 0.0D, 0.0D );
      Point2D delta = new Point2D.Double( pixels, 0.0D );
      Coordinate4D origin = gm.toImageCoordinate( start );
      Coordinate4D dist = gm.toImageCoordinate( delta );
      dist.subtractInPlace( origin );
      return dist.length();
   }

   /**
    * Tools that are not ready (a placeholder) are rejected and never added. An accepted tool
    * becomes active, and the listener is told it is a replacement.
    */
   public final synchronized boolean addTool( Annotation tool ) {
      if ( !tool.isReady() )
         return false;
      else {
         tools.add( tool );
         tool.attachTo( this );
         // A tool that arrives already complete is numbered and registered at once, as if it had
         // just been finished.
         if ( tool.isComplete() )
            completeTool( tool );

         applyActiveTool( tool, false, true, true );
         return true;
      }
   }

   /**
    * Returns 0 for tools that carry no number. Otherwise it returns the tool's 1-based rank among
    * complete numbered tools sorted by order, so the second-lowest order gives 2. The tool must
    * already be complete and in the list, which the assert checks when assertions are on.
    */
   private int getToolNumber( Annotation tool ) {
      if ( !tool.hasNumber() )
         return 0;
      else {
         java.util.List list = getSortedVisibleTools();

         assert ( list.contains( tool ));

         return list.indexOf( tool ) + 1;
      }
   }

   /**
    * The reload after removal rebuilds the list from the registry, renumbers the remaining tools
    * and reselects a preferred one.
    */
   private void removeAndRefresh( Annotation tool ) {
      removeTool( tool );
      reloadTools();
   }

   /**
    * Drops the tool from the local list and from the registry under the current image's id, and
    * detaches it from this set.
    */
   private synchronized void removeTool( Annotation tool ) {
      tools.remove( tool );
      tool.detach();
      toolRegistry.removeForImage( imageContext.getImageId(), tool );
   }

   /**
    * Removes completed tools that are not saved, then reloads. Iteration runs over a copy because
    * each removal rebuilds tools.
    */
   public final synchronized void removeIncompleteTools() {
      syncWithImage();
      Annotation tool;
      for ( Iterator ui = getCompletedTools().iterator(); ui.hasNext(); )
         if ( !( tool = ( Annotation )ui.next()).isSaved() )
            removeAndRefresh( tool );

      reloadTools();
   }

   /**
    * Counterpart of removeIncompleteTools that removes the completed tools that are saved.
    */
   public final synchronized void removeCompleteTools() {
      syncWithImage();
      Annotation tool;
      for ( Iterator ui = getCompletedTools().iterator(); ui.hasNext(); )
         if (( tool = ( Annotation )ui.next()).isSaved() )
            removeAndRefresh( tool );

      reloadTools();
   }

   public final void releaseActiveTool() {
      releaseTool( true );
   }

   /**
    * The neighbour is chosen before removal, because removal rebuilds the list and the tool's
    * index is lost: the next selectable tool, else the previous one, else null. With releaseOnly
    * true the tool is removed only if it allows discarding; with false it is always removed.
    */
   private void releaseTool( boolean releaseOnly ) {
      if ( activeTool != null ) {
         Annotation next = nextSelectableTool( activeTool );
         if ( next == null )
            next = previousSelectableTool( activeTool );

         boolean canDiscard = !releaseOnly || activeTool.canDiscard();
         if ( canDiscard )
            removeAndRefresh( activeTool );

         setActiveTool( next );
      }
   }

   /**
    * For the active tool, removes it regardless of canDiscard and selects a neighbour. For any
    * other tool, removes it and reloads, which makes the last selectable preferred tool active, or
    * none.
    */
   public final void toggleTool( Annotation tool ) {
      if ( activeTool == tool )
         releaseTool( false );
      else
         removeAndRefresh( tool );
   }

   /**
    * Scans forward from just after the tool; if the tool is not in the list, indexOf gives -1 and
    * the scan starts at 0.
    */
   private synchronized Annotation nextSelectableTool( Annotation tool ) {
      for ( int index = 1 + tools.indexOf( tool ); index < tools.size(); ++index ) {
         Annotation nextTool;
         if (( nextTool = ( Annotation )tools.get( index )).isSelectable() )
            return nextTool;
      }

      return null;
   }

   /**
    * Scans backward; a tool not in the list gives a start of -2, so null is returned.
    */
   private synchronized Annotation previousSelectableTool( Annotation tool ) {
      for ( int index = tools.indexOf( tool ) - 1; index >= 0; --index ) {
         Annotation prevTool;
         if (( prevTool = ( Annotation )tools.get( index )).isSelectable() )
            return prevTool;
      }

      return null;
   }

   /**
    * Each tool paints itself with the current image-to-screen transform; the loop's update clause
    * paints the tool fetched in the body.
    */
   public final synchronized void paintTools( Graphics2D g2d ) {
      syncWithImage();
      ImageViewTransform gm = getTransform();
      Annotation tool;
      for ( Iterator ui = tools.iterator(); ui.hasNext(); tool.paint( g2d, gm ))
         tool = ( Annotation )ui.next();

   }

   public final Rectangle paintActiveToolBounds( Graphics2D g2d ) {
      return activeTool == null ? null : activeTool.getBounds( g2d, getTransform());
   }

   /**
    * With no image available this reloads on every call, leaving an empty list and recording null;
    * otherwise it reloads only when the image id differs from the one last loaded.
    */
   private void syncWithImage() {
      ImageId newImageId = null;
      if ( !imageContext.isImageAvailable()
        || !( newImageId = imageContext.getImageId()).equals( currentImageId )) {
         reloadTools();
         currentImageId = newImageId;
      }
   }

   /**
    * Renumbers the tools after one was added while another is drawn (the slice region a volume
    * trace makes), which stays the active tool.
    */
   public final void refresh() {
      renumberTools();
   }

   public final synchronized void reloadTools() {
      rebuildTools( true );
   }

   /**
    * repaint is passed as both the repaint and restore flags of applyActiveTool.
    */
   private synchronized void rebuildTools( boolean repaint ) {
      java.util.List itemList = imageContext.isImageAvailable() ?
              toolRegistry.getItems( imageContext.getImageId() ) : Collections.EMPTY_LIST;
      tools = itemList;
      Annotation selected = null;

      Annotation tool;
      Iterator ui;
      // Iterates over a copy because removeTool takes invalid tools out of tools during the loop.
      for ( ui = ( new ArrayList( tools )).iterator(); ui.hasNext(); ) {
         ( tool = ( Annotation )ui.next()).attachTo( this );
         if ( !tool.isValid() ) {
            removeTool( tool );
         }
         else if ( tool.isSelectable() && tool.preferred ) {
            selected = tool;
         }
      }

      renumberTools();
      applyActiveTool( selected, repaint, repaint, false );
   }

   final ImageViewTransform getTransform() {
      return imageContext.geometry;
   }

   public final void setActiveTool( Annotation newTool ) {
      applyActiveTool( newTool, true, true, false );
   }

   /**
    * Deselects every other tool and resets any tool still reporting selected, except the new one
    * when restore is false. It then selects the new tool, stores it and notifies the listener,
    * even when the tool is null or unchanged.
    */
   private void applyActiveTool( Annotation newTool, boolean repaintAll, boolean restore, boolean replacingTool ) {
      Annotation tool;
      for ( Iterator ui = tools.iterator(); ui.hasNext(); ) {
         tool = ( Annotation )ui.next();
         boolean leaveSelected = tool == newTool;
         if ( !leaveSelected )
            tool.setSelected( false, repaintAll );

         if ( tool.isSelected()
                 && ( !leaveSelected || restore ) )
            tool.reset();
      }

      if ( newTool != null )
         newTool.setSelected( true, repaintAll );

      activeTool = newTool;
      if ( toolListener != null )
         toolListener.onToolChanged( activeTool, replacingTool );
   }

   public final Annotation getActiveTool() {
      return activeTool;
   }

   public final void drawActiveTool( ImageView iv, boolean drawActive ) {
      if ( activeTool != null )
         activeTool.draw( iv, drawActive );
   }

   /**
    * Resets the active tool. If it is no longer valid it is released (removed if it allows
    * discarding, with a neighbour selected) before the view repaints.
    */
   public final void repaintActiveTool( ImageView iv ) {
      if ( activeTool != null ) {
         activeTool.reset();
         if ( !activeTool.isValid() )
            releaseActiveTool();

         iv.repaint();
      }
   }

   /**
    * Numbers run 1, 2, 3 in order, so tools with orders 7, 2 and 5 get numbers 3, 1 and 2.
    */
   private void renumberTools() {
      int renumber = 1;

      Annotation tool;
      for ( Iterator ui = getSortedVisibleTools().iterator(); ui.hasNext(); ) {
         if (( tool = ( Annotation )ui.next()).hasNumber() )
            tool.setNumber( renumber++ );
      }

   }

   /**
    * Complete tools that carry a number, sorted ascending by getOrder, in a new list on each call.
    */
   public final java.util.List getSortedVisibleTools() {
      java.util.List toolList;
      Collections.sort( toolList = CollectionUtilities.filter( getCompletedTools(), new Predicate() {
                 public final boolean evaluate( Object o ) {
                    return (( Annotation )o ).hasNumber();
                 }
              }), new Comparator() {
                 public final int compare( Object o1, Object o2 ) {
                    Annotation t1 = ( Annotation )o1;
                    Annotation t2 = ( Annotation )o2;
                    return t1.getOrder() - t2.getOrder();
                 }
              });
      return toolList;
   }

   public final AnnotationCollection getToolRegistry() {
      return toolRegistry;
   }

   /**
    * If the same tool is still active after the repaint and is not complete, it is released as
    * well. It is removed if it allows discarding, and otherwise only deselected in favour of a
    * neighbour.
    */
   public final void refreshView( ImageView iv ) {
      Annotation curTool = activeTool;
      repaintActiveTool( iv );
      if ( curTool != null && curTool == activeTool
        && !curTool.isComplete() )
         releaseActiveTool();

   }

   /**
    * Prints this set's identity hash and its completed tools, prefixed by the indent StringPad
    * gives for n.
    */
   public final void dumpState( PrintStream ps, int n ) {
      String buff = StringPad.getIndentSpaces( n );
      ps.println( new StringBuffer().append( buff ).append( " " ).append( this ).append( " identity hash: " ).append(
        Integer.toHexString( System.identityHashCode( this ))).toString());
      ps.println( new StringBuffer().append( buff ).append( "   " ).append(
              " tools: " ).append( getCompletedTools()).toString());
   }

   /**
    * Hit-test tolerance in screen pixels; getImageTolerance converts it to image units.
    */
   public static final double HIT_DISTANCE = 8.0D;

   /**
    * Called after every active-tool change; replacing is true only when addTool made the change.
    */
   public static interface ToolListener
   {
      void onToolChanged( Annotation tool, boolean replacing );
   }
}
