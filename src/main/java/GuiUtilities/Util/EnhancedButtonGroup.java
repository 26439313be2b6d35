/*
 * A ButtonGroup that also keeps the selected button itself in selectedButton, ignores null and
 * duplicate buttons, accepts arrays, and maps a ButtonModel back to its button by scanning the
 * inherited buttons vector. selectedButton is updated in add, remove and setSelected.
 */
package GuiUtilities.Util;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

public class EnhancedButtonGroup extends ButtonGroup
{
   private AbstractButton selectedButton;

   public EnhancedButtonGroup()
   {
      super();
   }

   public EnhancedButtonGroup(AbstractButton[] butts)
   {
      super();
      add(butts);
   }

   public void add(AbstractButton b)
   {
      if (b == null || buttons.contains(b))
      {
         return;
      }

      super.add(b);

      // ButtonGroup.add makes an already selected button the group's selection only when none
      // exists yet, and deselects it otherwise, so this check sees the outcome.
      if (getSelection() == b.getModel())
      {
         selectedButton = b;
      }
   }

   public void add(AbstractButton[] butts)
   {
      if (butts == null)
      {
         return;
      }

      for (int i = 0; i < butts.length; i++)
      {
         add(butts[i]);
      }
   }

   public void remove(AbstractButton butt)
   {
      if (butt == null)
      {
         return;
      }

      if (selectedButton == butt)
      {
         selectedButton = null;
      }

      super.remove(butt);
   }

   public void remove(AbstractButton[] butts)
   {
      if (butts == null)
      {
         return;
      }

      for (int i = 0; i < butts.length; i++)
      {
         remove(butts[i]);
      }
   }

   /**
    * Copies the buttons into an array first, since each remove shrinks the vector being walked.
    */
   public void removeAll()
   {
      // Removes every button, clearing the group's selection and selectedButton with them.
      remove(buttons.toArray(new AbstractButton[0]));
   }

   public void setSelected(AbstractButton butt,
                           boolean p)
   {
      if (butt != null)
      {
         setSelected(butt.getModel(), p);
      }
   }

   /**
    * Toggle button models call this method when clicked, so user selections update selectedButton
    * too. An unknown model gives a null button and is ignored, and passing false leaves the
    * selection unchanged.
    */
   public void setSelected(ButtonModel m, boolean p)
   {
      AbstractButton butt = getButton(m);

      if (buttons.contains(butt))
      {
         super.setSelected(m, p);

         if (getSelection() == butt.getModel())
         {
            selectedButton = butt;
         }
      }
   }

   public AbstractButton getButton(ButtonModel m)
   {
      Iterator it = buttons.iterator();
      while (it.hasNext())
      {
         AbstractButton butt = (AbstractButton) it.next();
         if (butt.getModel() == m)
         {
            return butt;
         }
      }

      return null;
   }

   public AbstractButton getSelected()
   {
      return selectedButton;
   }

   public boolean isSelected(AbstractButton butt)
   {
      return (butt == selectedButton);
   }

   public List getButtons()
   {
      // A read-only live view of the inherited vector, not a copy.
      return Collections.unmodifiableList(buttons);
   }

   public boolean contains(AbstractButton butt)
   {
      return buttons.contains(butt);
   }
}
