package SoldeRo.Data;

import GuiUtilities.Util.StatusMessage;

import java.awt.Dimension;

import javax.swing.ImageIcon;

  public class Status
  {
      /**
       * Instances exist only as the four constants below, because the constructor is private.
       * Callers compare them with ==.
       */
      private StatusMessage mStatus;

      /** the only defined status values are the following four constants. */

      /** Unknown.  */
      public static Status UNKNOWN = new Status(new StatusMessage("Unknown"));

      /** Online.  */
      public static Status ONLINE = new Status(new StatusMessage("Online", "/SoldeRo/Gui/Icons/online.gif", new Dimension(16, 16)));

      /** Offline.  */
      public static Status OFFLINE = new Status(new StatusMessage("Offline", "/SoldeRo/Gui/Icons/offline.gif", new Dimension(14, 14)));

      /** Unavailable.  */
      public static Status UNAVAILABLE = new Status(new StatusMessage("Unavailable", "/SoldeRo/Gui/Icons/unavailable.gif", new Dimension(14, 14)));

      /** creates a new Status with the specified message.  */
      private Status(StatusMessage status) { mStatus = status; }

      /**
       * Icon, text and display size all come from the wrapped message; UNKNOWN is created without
       * an icon path.
       */
      public ImageIcon getIcon() { return mStatus.getIcon(); }
      public String getStatus() { return mStatus.getStatus(); }
      public String toString() { return mStatus.getStatus(); }
  }
