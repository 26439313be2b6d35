/*
 * A JDialog base class that routes Enter to ok() and Escape to cancel() from whichever component
 * has focus, and routes the window's close button to cancel(). ContainerHandler attaches the
 * shared KeyHandler to every component added under the layered pane or content pane. It walks
 * nested containers and listens on them, so later additions are covered too. Subclasses decide
 * whether ok() and cancel() close the dialog, since the default close operation does nothing.
 */
package GuiUtilities.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * An abstract class that accepts keystroke input from elements in the dialog to
 * invoke the ok() or cancel() methods of the subclasses.
 *
 */
public abstract class EnhancedDialog extends JDialog
{
   protected KeyHandler keyHandler;

   public EnhancedDialog(Frame frame, String title, boolean modal)
   {
      super(AlwaysOnTop.getParentForDialog(frame, modal), title, modal);

      init();
   }

   public EnhancedDialog(Dialog dialog, String title, boolean modal)
   {
      super(dialog, title, modal);

      init();
   }

   private void init()
   {
      getLayeredPane().addContainerListener(new ContainerHandler());
      // The content pane already exists when this runs, so it needs its own listener; the layered
      // pane listener only sees later additions.
      getContentPane().addContainerListener(new ContainerHandler());

      keyHandler = new KeyHandler();

      addKeyListener(keyHandler);
      addWindowListener(new WindowHandler());

      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
   }

   public abstract void ok();

   public abstract void cancel();

   class ContainerHandler extends ContainerAdapter
   {
      public void componentAdded(ContainerEvent e)
      {
         componentAdded(e.getChild());
      }

      public void componentRemoved(ContainerEvent e)
      {
         componentRemoved(e.getChild());
      }

      private void componentAdded(Component comp)
      {
         comp.addKeyListener(keyHandler);

         if (comp instanceof Container)
         {
            Container cont = (Container) comp;
            // Listening on each nested container catches components added to it later, and the
            // loop covers the children it already holds.
            cont.addContainerListener(this);

            Component[] children = cont.getComponents();
            for (int i = 0; i < children.length; i++)
            {
               componentAdded(children[i]);
            }
         }
      }

      private void componentRemoved(Component comp)
      {
         comp.removeKeyListener(keyHandler);

         if (comp instanceof Container)
         {
            Container cont = (Container) comp;
            cont.removeContainerListener(this);

            Component[] children = cont.getComponents();
            for (int i = 0; i < children.length; i++)
            {
               componentRemoved(children[i]);
            }
         }
      }
   }

   class KeyHandler extends KeyAdapter
   {
      public void keyPressed(KeyEvent e)
      {
         // Skips keys that another listener has already handled.
         if (e.isConsumed())
         {
            return;
         }

         // Enter in a text field with its own action listeners is left to that field instead of
         // triggering ok().
         if ((e.getKeyCode() == KeyEvent.VK_ENTER) &&
             (e.getSource() instanceof JTextField) &&
             (((JTextField) e.getSource()).getActionListeners().length > 0))
         {
            return;
         }
         else if (e.getKeyCode() == KeyEvent.VK_ENTER)
         {
            Component comp = getFocusOwner();

            // Walks up from the focus owner to the nearest enclosing JComboBox. An editable combo
            // has its typed text committed as the selection so ok() reads what was typed, and the
            // walk stops at the first combo found.
            while (comp != null)
            {
               if (!(comp instanceof JComboBox))
               {
                  comp = comp.getParent();
                  continue;
               }

               JComboBox combo = (JComboBox) comp;

               if (combo.isEditable())
               {
                  Object selected = combo.getEditor().getItem();
                  if (selected != null)
                  {
                     combo.setSelectedItem(selected);
                  }
               }

               break;
            }

            ok();
            e.consume();
         }
         else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
         {
            cancel();
            e.consume();
         }
      }
   }

   class WindowHandler extends WindowAdapter
   {
      public void windowClosing(WindowEvent e)
      {
         cancel();
      }
   }
}
