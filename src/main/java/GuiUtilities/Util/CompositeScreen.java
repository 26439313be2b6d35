package GuiUtilities.Util;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a screen composed of several screen elements
 */

public class CompositeScreen
{
   // insets flag values
   public static final int INSETS_HORIZONTAL = 1;
   public static final int INSETS_VERTICAL   = 2;
   /**
    * Both bits set strips top/bottom and left/right together; a flag of 0 leaves bounds untouched.
    */
   public static final int INSETS_ALL        = INSETS_HORIZONTAL | INSETS_VERTICAL;

   // screen elements that compose this composite screen
   private List mScreenElements = new ArrayList(10);

   /**
    * Creates an empty screen.
    */
   public CompositeScreen()
   {
   }

   /**
    * Creates a screen composed of the elements in the given array.
    */
   public CompositeScreen(ScreenElement[] screenElements)
   {
      // A null array throws here; elements keep the array's order.
      for (int i = 0; i < screenElements.length; i++)
      {
         addScreenElement(screenElements[i]);
      }
   }

   /**
    * Adds a screen element given its bounds and insets.
    */
   public void addScreenElement(Rectangle bounds, Insets insets)
   {
      addScreenElement(new ScreenElement(bounds, insets));
   }

   /**
    * Adds a screen to this composite screen.
    */
   public void addScreenElement(ScreenElement screenElement)
   {
      mScreenElements.add(screenElement);
   }

   /**
    * Returns the number of elements that compose this composite screen.
    */
   public int getScreenCount()
   {
      return mScreenElements.size();
   }

   /**
    * Returns a rectangle which encloses this composite screen.
    */
   public Rectangle getEnclosingBounds()
   {
      return getEnclosingBounds(0);
   }

   /**
    * Returns a rectangle which encloses this composite screen with the given insets stripped.
    */
   public Rectangle getEnclosingBounds(int insetsFlag)
   {
      // With no elements the result is an empty rectangle at the origin, so the pixel area is 0.
      if (getScreenCount() == 0) return new Rectangle();

      // Seeding from the first element keeps the origin out of the union; starting from an empty
      // Rectangle could stretch the result to (0,0).
      Rectangle result = new Rectangle(((ScreenElement) mScreenElements.get(0)).getBounds());
      for (Iterator i = mScreenElements.iterator(); i.hasNext();)
      {
         ScreenElement screenElement = (ScreenElement) i.next();
         result.add(screenElement.getBounds());
      }

      stripInsets(result, insetsFlag);

      return result;
   }

   /**
    * Returns the bounds of the specified screen element.
    */
   public Rectangle getBounds(int screenElementIndex)
   {
      return getBounds(screenElementIndex, 0);
   }

   /**
    * Returns the bounds of the specified screen element after stripping its insets.
    */
   public Rectangle getBounds(int screenElementIndex, int insetsFlag)
   {
      // Copied so stripping insets never changes the stored element bounds; an index out of range
      // throws.
      Rectangle result = new Rectangle(((ScreenElement) mScreenElements.get(screenElementIndex)).getBounds());
      stripInsets(result, insetsFlag);
      return result;
   }

   /**
    * Returns the pixel area of this composite screen.
    */
   public int getPixelArea()
   {
      // not an exact area measure: the enclosing bounds may include
      // regions that no screen element covers
      Rectangle bounds = getEnclosingBounds();
      // For example two 800x600 elements side by side enclose 1600x600, giving 960000.
      return bounds.width * bounds.height;
   }

   /**
    * Strips insets from the given rectangle.
    */
   private void stripInsets(Rectangle rect, int insetsFlag)
   {
      if (insetsFlag == 0) return;

      // The flag is a bit mask, so each bit is tested separately.
      if ((insetsFlag & INSETS_HORIZONTAL) > 0)
      {
         stripHorizontalInsets(rect);
      }
      if ((insetsFlag & INSETS_VERTICAL) > 0)
      {
         stripVerticalInsets(rect);
      }
   }

   /**
    * Strips horizontal insets from the given rectangle.
    */
   private void stripHorizontalInsets(Rectangle rect)
   {
      // Uses the largest top and bottom insets of all elements, not just those of the rectangle's
      // own element.
      int top = 0, bottom = 0;

      for (Iterator i = mScreenElements.iterator(); i.hasNext();)
      {
         ScreenElement screenElement = (ScreenElement) i.next();
         Insets insets = screenElement.getInsets();
         // Elements without insets add nothing to the maxima.
         if (insets == null) continue;

         top = Math.max(top, insets.top);
         bottom = Math.max(bottom, insets.bottom);
      }

      // Moving y down by top and shrinking height by top plus bottom keeps the bottom edge at its
      // old place minus bottom; e.g. y=0,h=600, top=20, bottom=30 gives y=20,h=550.
      rect.y += top;
      rect.height -= top;
      rect.height -= bottom;
   }

   /**
    * Strips vertical insets from the given rectangle.
    */
   private void stripVerticalInsets(Rectangle rect)
   {
      // Uses the largest left and right insets of all elements.
      int left = 0, right = 0;

      for (Iterator i = mScreenElements.iterator(); i.hasNext();)
      {
         ScreenElement screenElement = (ScreenElement) i.next();
         Insets insets = screenElement.getInsets();
         if (insets == null) continue;

         left = Math.max(left, insets.left);
         right = Math.max(right, insets.right);
      }

      // E.g. x=0,w=800, left=10, right=5 gives x=10,w=785.
      rect.x += left;
      rect.width -= left;
      rect.width -= right;
   }

   public String toString()
   {
      return "CompositeScreen: " +
             "composed screen count = [" + getScreenCount() + "]" +
             " bounds = [" + getEnclosingBounds() + "]" +
             " pixel area = [" + getPixelArea() + "]";
   }

}
