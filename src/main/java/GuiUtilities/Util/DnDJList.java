/*
 * A single-selection JList that is both drag source and drop target for one DataFlavor, moving
 * elements within the list or between such lists. A drag gesture records the selected index and
 * object, sets mIsSource and starts a move drag; while something is dragged over the list, the
 * selection follows the pointer. On drop, the element is swapped with the source row when
 * mIsSource is set and inserted otherwise, and the model must be a DnDListModel. The source
 * removes the dragged object in dragDropEnd only while mIsSource is still set, and drop() clears
 * it for drops on the same list.
 */
package GuiUtilities.Util;

import LandeNor.DebugManager;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class DnDJList extends JList implements DropTargetListener,
                                               DragSourceListener,
                                               DragGestureListener
{
   private DragSource mDragSource = null;
   private DataFlavor mDataFlavor = null;
   /**
    * Row the drag began from; -1 after a completed move.
    */
   private int mSelectedSourceIndex;
   /**
    * Row under the pointer during a drag over this list, or -1 when there is none.
    */
   private int mOverIndex;
   /**
    * Set when this list started the current drag and cleared by drop() and dragDropEnd; it tells a
    * reorder apart from a transfer between lists.
    */
   private boolean mIsSource = false;
   private Object mSelectedObject;

   public DnDJList(ListModel model, DataFlavor flavor)
   {
      super(model);
      initDragAndDrop();
      setSingleSelectionMode();
      mDataFlavor = flavor;
   }

   private void setSingleSelectionMode()
   {
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }

   protected void initDragAndDrop()
   {
      // The DropTarget constructor attaches itself to this component, so no reference needs to be
      // kept.
      new DropTarget(this, this);

      mDragSource = new DragSource();
      // specify operation: move
      mDragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
   }

   // DropTargetListener ::BEGIN

   public void dragEnter(DropTargetDragEvent dtde)
   {
      Point location = dtde.getLocation();
      mOverIndex = locationToIndex(location);
      setSelectedIndex(mOverIndex);
   }

   public void dragExit(DropTargetEvent dte)
   {
      mOverIndex = -1;
      clearSelection();
   }

   public void dragOver(DropTargetDragEvent dtde)
   {
      Point location = dtde.getLocation();
      int index = locationToIndex(location);

      // A pointer off any row gives -1 and is ignored, so the last row hovered stays selected when
      // the pointer leaves the rows.
      if (index != -1 && index != mOverIndex)
      {
         mOverIndex = index;
         setSelectedIndex(mOverIndex);
      }
   }

   public void drop(DropTargetDropEvent dtde)
   {
      try
      {
         Transferable transferable = dtde.getTransferable();

         if (transferable.isDataFlavorSupported(mDataFlavor))
         {
            dtde.acceptDrop(DnDConstants.ACTION_MOVE);

            // Get drop location info
            Point location = dtde.getLocation();
            int dropIndex = locationToIndex(location);
            // getTransferData can throw the two exceptions caught below; each is logged and the
            // drop is rejected.
            Object dragged = transferable.getTransferData(mDataFlavor);

            // Handle the 2 drop types: as a source or external
            DnDListModel model = (DnDListModel) getModel();
            if (mIsSource)
            {
               // A drop on the list that started the drag exchanges the two rows instead of
               // inserting, so the element isn't duplicated.
               model.swap(dropIndex, mSelectedSourceIndex);
               setSelectedIndex(dropIndex);
            }
            else
            {
               // Add object
               model.insertItem(dropIndex, dragged);
               setSelectedIndex(dropIndex + 1);
            }

            dtde.getDropTargetContext().dropComplete(true);
         }
         else
         {
            dtde.rejectDrop();
         }
      }
      catch (IOException e)
      {
         DebugManager.getDefault().printException("Error during drag and drop", e);
         dtde.rejectDrop();
      }
      catch (UnsupportedFlavorException e)
      {
         DebugManager.getDefault().printException("Error during drag and drop", e);
         dtde.rejectDrop();
      }
      finally
      {
         // Resets the shared drag state whatever the outcome. Clearing mIsSource here is what
         // keeps dragDropEnd from removing an element that was only swapped.
         mOverIndex = -1;
         mIsSource = false;
      }
   }

   public void dropActionChanged(DropTargetDragEvent dtde)
   {
   }

   // DropTargetListener ::END

   // DragGestureListener ::BEGIN

   public void dragGestureRecognized(DragGestureEvent e)
   {
      JList list = (JList) e.getComponent();
      mSelectedSourceIndex = list.getSelectedIndex();
      mSelectedObject = list.getSelectedValue();

      // With nothing selected, no drag starts and mIsSource stays false.
      if (mSelectedObject != null)
      {
         Transferable transferable = new TransferableObject(mSelectedObject, mDataFlavor);
         mIsSource = true;

         mDragSource.startDrag(e, DragSource.DefaultMoveDrop, transferable, this);
      }
   }

   // DragGestureListener ::END

   // DragSourceListener::BEGIN

   public void dragEnter(DragSourceDragEvent event)
   {
   }

   public void dragExit(DragSourceEvent event)
   {
   }

   public void dragOver(DragSourceDragEvent event)
   {
   }

   public void dropActionChanged(DragSourceDragEvent dsde)
   {
   }

   public void dragDropEnd(DragSourceDropEvent e)
   {
      // mIsSource is still set here only when the drop landed outside this list, so the element
      // now belongs to the target and is removed from this list.
      if (e.getDropSuccess() && mIsSource)
      {
         // remove the dragged object from this list
         DnDListModel model = (DnDListModel) getModel();
         model.removeElement(mSelectedObject);

         clearSelection();
         mSelectedSourceIndex = -1;
      }

      mIsSource = false;
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // change cursor, just in case
   }

   // DragSourceListener::END
}
