/*
 * Creates a list of extensions from a collection of view actions for one frame at construction,
 * then passes each later request (menus, tool bars, button groups, events, component decoration,
 * tabs, enabling) to every kept extension in the order the actions were iterated. The boolean add
 * methods report whether at least one extension contributed, so a caller can tell whether anything
 * was added.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Holds the components created by a collection of actions for a frame and adds them
 * to menus, tool bars, button groups and tab panes.
 */
public final class ContributorList {

   private final List contributors = new ArrayList();

   /**
    * Each element of actions must be a ViewAction or the cast fails. The action is told about the
    * frame before it creates its component; an action whose createComponent returns null
    * contributes nothing and is not kept.
    */
   public ContributorList(final SessionFrame frame, final Collection actions) {
      Iterator iterator = actions.iterator();

      while (iterator.hasNext()) {
         ViewAction action = (ViewAction) iterator.next();
         action.onContextChanged(frame);
         ViewerExtension c = action.createComponent(frame);
         if (c != null) {
            this.contributors.add(c);
         }
      }

   }

   /**
    * Read-only view; the underlying list is only filled in the constructor.
    */
   public List getContributors() {
      return Collections.unmodifiableList(this.contributors);
   }

   /**
    * With addSep true a separator follows each contribution, so two contributing extensions give
    * item, separator, item, separator. Returns false when the list is empty or no extension
    * contributed.
    */
   public boolean addMenuItems(final MenuType type, final MinimalMenuInterface menu, final boolean addSep) {
      boolean oneWasContributed = false;
      Iterator it = this.contributors.iterator();

      while (it.hasNext()) {
         ViewerExtension c = (ViewerExtension) it.next();
         if (c.contributeMenu(type, menu)) {
            oneWasContributed = true;
            if (addSep) {
               menu.addSeparator();
            }
         }
      }

      return oneWasContributed;
   }

   /**
    * Every extension is offered the tool bar; the result is true if any one added something.
    */
   public boolean addToolBarItems(final ToolBarContext context, final JToolBar toolbar) {
      boolean oneWasContributed = false;
      Iterator it = this.contributors.iterator();

      while (it.hasNext()) {
         ViewerExtension c = (ViewerExtension) it.next();
         if (c.contributeToolBar(context, toolbar)) {
            oneWasContributed = true;
         }
      }

      return oneWasContributed;
   }

   public boolean addButtons(final ToolbarGroup group, final ButtonGroup out) {
      boolean oneWasContributed = false;
      Iterator it = this.contributors.iterator();

      while (it.hasNext()) {
         ViewerExtension c = (ViewerExtension) it.next();
         if (c.contributeToGroup(group, out)) {
            oneWasContributed = true;
         }
      }

      return oneWasContributed;
   }

   /**
    * The event goes to every extension in list order, with no way to stop it early.
    */
   public void applyTo(final ViewerEvent event) {
      Iterator it = this.contributors.iterator();

      while (it.hasNext()) {
         ViewerExtension c = (ViewerExtension) it.next();
         c.handleEvent(event);
      }

   }

   public void decorate(final ViewerRegion frame, final Component component) {
      Iterator it = this.contributors.iterator();

      while (it.hasNext()) {
         ViewerExtension c = (ViewerExtension) it.next();
         c.decorateComponent(frame, component);
      }

   }

   /**
    * Sums the value each extension returns for the descriptor and pane; returns of 2 and 0 give 2,
    * and an empty list gives 0.
    */
   public int addTabs(TabDescriptor descriptor, JTabbedPane pane) {
      int totalAdded = 0;

      ViewerExtension c;
      // The sum step runs after each body, so every extension's value is added exactly once.
      for (Iterator iterator = this.contributors.iterator(); iterator.hasNext(); totalAdded += c.getTabPosition(descriptor, pane)) {
         c = (ViewerExtension) iterator.next();
      }

      return totalAdded;
   }

   /**
    * Sets the same active flag on every extension.
    */
   public void setEnabledForAll(boolean enabled) {
      Iterator it = this.contributors.iterator();

      while (it.hasNext()) {
         ViewerExtension c = (ViewerExtension) it.next();
         c.setActive(enabled);
      }

   }
}
