/*
 * Wraps one object in a single data flavor for drag and drop. Only a flavor equal to that one is
 * reported as supported, and the object is handed out only for it.
 */
package GuiUtilities.Util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries one object in a drag and drop, in a single data flavor.
 */
public class TransferableObject implements Transferable
{
   private final Object mObject;
   private final DataFlavor mFlavor;

   public TransferableObject(Object object, DataFlavor flavor)
   {
      mObject = object;
      mFlavor = flavor;
   }

   public DataFlavor[] getTransferDataFlavors()
   {
      return new DataFlavor[] { mFlavor };
   }

   public boolean isDataFlavorSupported(DataFlavor flavor)
   {
      return mFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
   {
      // Any flavor other than the one given to the constructor is refused with
      // UnsupportedFlavorException.
      if (!isDataFlavorSupported(flavor))
      {
         throw new UnsupportedFlavorException(flavor);
      }
      return mObject;
   }
}
