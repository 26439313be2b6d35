package GuiUtilities.Util;

import javax.swing.DefaultListModel;

/**
 * The model of a DnDJList: items dropped from another list are inserted,
 * and items dragged within the list swap places.
 */
public class DnDListModel extends DefaultListModel
{
   /**
    * Swaps the items at the two indexes; an index outside the list leaves it unchanged.
    */
   public void swap(int fromIndex, int toIndex)
   {
      // Equal indexes also return early, so a drop onto the item's own place fires no change
      // events.
      if (fromIndex < 0 || toIndex < 0 || fromIndex >= getSize() || toIndex >= getSize() || fromIndex == toIndex)
      {
         return;
      }
      Object from = getElementAt(fromIndex);
      set(fromIndex, getElementAt(toIndex));
      set(toIndex, from);
   }

   /**
    * Inserts the item at the index, or at the end for an index outside the list (such as -1
    * for a drop on an empty list).
    */
   public void insertItem(int index, Object item)
   {
      // An index equal to the size falls through to add, which appends just as addElement would.
      if (index < 0 || index > getSize())
      {
         addElement(item);
      }
      else
      {
         add(index, item);
      }
   }
}
