/*
 * Gives Metal text fields the BlueTextField look by reading their border, selection colors,
 * foreground and font from UIManager keys, and by swapping the background between an editable and
 * an inactive color. installUI stores the component in editor before the superclass installs
 * defaults, because installDefaults reads editor. The background is changed only while it is still
 * a UIResource, so a color the application set itself is left alone.
 */
package MelvaVo;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalTextFieldUI;
import javax.swing.text.JTextComponent;

public class BlueTextFieldUI extends MetalTextFieldUI
{
   public transient JTextComponent editor;

   public void installUI(JComponent component)
   {
      // The assignment runs before super.installUI, whose default installation calls
      // installDefaults, so editor is already set when that method uses it.
      super.installUI(editor = (JTextComponent) component);

      updateBackground(component, ((JTextComponent) component).isEditable());
   }

   public void installDefaults()
   {
      super.installDefaults();

      editor.setBorder(UIManager.getBorder("BlueTextField.border"));
      editor.setSelectionColor(UIManager.getColor("BlueTextField.selectionBackground"));
      editor.setSelectedTextColor(UIManager.getColor("BlueTextField.selectionForeground"));
      editor.setForeground(UIManager.getColor("BlueTextField.foreground"));
      editor.setFont(UIManager.getFont("BlueTextField.font"));
   }

   public void propertyChange(PropertyChangeEvent event)
   {
      if (event.getPropertyName().equals("editable"))
      {
         // The new value arrives as a Boolean and is unboxed here.
         updateBackground( (JComponent) event.getSource(), (Boolean) event.getNewValue());
      }
   }

   private static void updateBackground(JComponent component, boolean editable)
   {
      final Color background = component.getBackground();

      // only attempt to change color that is pure Swing UI Resource
      if (! (background instanceof UIResource))
      {
         return;
      }

      String resourceName = "BlueTextField";
      // For example, editable false yields the key BlueTextField.inactiveBackground.
      resourceName += editable ? ".background" : ".inactiveBackground";

      component.setBackground(UIManager.getColor(resourceName));
   }
}
