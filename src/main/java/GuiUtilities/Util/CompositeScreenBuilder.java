package GuiUtilities.Util;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Builds composite screens from screen elements
 */


public class CompositeScreenBuilder
{
   /**
    * Default comparator comparing two screen elements using their NW corner (northwest)
    */
   private static class ScreenElementComparator implements Comparator
   {

      /**
       * Compares its two screens.
       *
       * @return negative if o1 is above or on the same row & to the left of o2 (positive if it's the other way around)
       */
      public int compare(Object o1, Object o2)
      {
         // Sort order is row by row: smaller y first, ties broken by smaller x.
         Rectangle r1 = ((ScreenElement) o1).getBounds();
         Rectangle r2 = ((ScreenElement) o2).getBounds();

         // do it by y then x
         int diff = r1.y - r2.y;
         if (diff != 0) return diff;

         // Plain subtraction; coordinates far enough apart could overflow the int result.
         return r1.x - r2.x;
      }
   }

   /**
    * Builds a composite screen from the given screen elements. Returns the
    * group of adjacent, equally sized elements on the same row with the
    * largest pixel area.
    */
   public static CompositeScreen build(ScreenElement[] screens)
   {
      // copy
      ScreenElement[] temp = new ScreenElement[screens.length];
      // Sorting works on a copy so the caller's array keeps its order.
      System.arraycopy(screens, 0, temp, 0, screens.length);
      List screenList = Arrays.asList(temp);

      // sort by nw corner (top, left)
      Collections.sort(screenList, new ScreenElementComparator());

      // best result so far
      CompositeScreen result = new CompositeScreen();

      // group adjacent, equally sized elements on the same row
      CompositeScreen currentResult = new CompositeScreen();
      // The empty starting rectangle never matches a real element unless it is 0x0 at x=0, y=0, so
      // the first element usually closes the empty initial group.
      Rectangle previous = new Rectangle();
      for (Iterator i = screenList.iterator(); i.hasNext();)
      {
         ScreenElement screen = (ScreenElement) i.next();
         Rectangle currentBounds = screen.getBounds();

         // A group continues only while each element has the same size, the same y, and starts
         // exactly at the previous element's right edge.
         if (!previous.getSize().equals(currentBounds.getSize()) ||
             previous.y != currentBounds.y ||
             previous.x+previous.width != currentBounds.x)
         {
            // Ties go to the later group because of >=, so among equal areas the last one in sort
            // order wins.
            if (isLargerThanOrEqualsTo(currentResult, result))
            {
               // keep the best result
               result = currentResult;
            }
            // start new set
            currentResult = new CompositeScreen();
         }

         currentResult.addScreenElement(screen);
         previous = currentBounds;
      }

      // deal with the last one
      if (isLargerThanOrEqualsTo(currentResult, result))
      {
         // keep the best result
         result = currentResult;
      }

      // For an empty input this is an empty screen with area 0.
      return result;
   }

   public static boolean isLargerThanOrEqualsTo(CompositeScreen s1, CompositeScreen s2)
   {
      // decide based on area
      return (s1.getPixelArea() >= s2.getPixelArea());
   }
}
