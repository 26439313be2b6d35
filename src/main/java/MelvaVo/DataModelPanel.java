/*
 * Base panel that shows a table of data models above a row of buttons, for subclasses to fill. A
 * subclass must set tableModel before buildUi, which builds the JTable from it and ends by calling
 * populateTable. addButton needs buildUi to have run, because the button box is created there. A
 * click on refreshButton goes to processSelected: it takes the search dialog for the current
 * affected levels, shows it, and hands each chosen model to onAdd. A click on actionButton goes to
 * onClear.
 */
package MelvaVo;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import GuiUtilities.Table.DataModelTableModel;
import GuiUtilities.Util.GuiUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class DataModelPanel extends JPanel implements ActionListener {
   public JButton refreshButton;
   public JButton actionButton;
   public DataModelTableModel tableModel;
   public JTable table;
   private Box buttonBox;
   /**
    * Keys are the level sets returned by selectionSource and values are the dialogs that loadData
    * built for them. Because this is a HashMap, two equal sets share one dialog.
    */
   private Map cache = new HashMap();
   public final ModelProperty[] properties;
   public AccessLevelChangeConfirm selectionSource;
   private static final int BUTTON_STRUT = 10;
   /**
    * Class objects for List and Object. buildUi looks them up once through classForName, and later
    * calls reuse them.
    */
   public static Class listClass;
   public static Class objectClass;

   public DataModelPanel(ModelProperty[] properties, AccessLevelChangeConfirm selectionSource) {
      super(new GridBagLayout());
      this.properties = properties;
      this.selectionSource = selectionSource;
   }

   public final void buildUi(String title) {
      this.setBorder(GuiUtilities.getTitledBorder(title, 3));
      this.table = new JTable(this.tableModel);
      Class listType = listClass == null ? (listClass = classForName("java.util.List")) : listClass;
      Class objectType = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
      // Columns whose class is List are drawn by the same renderer the table uses for Object
      // columns.
      this.table.setDefaultRenderer(listType, this.table.getDefaultRenderer(objectType));
      JScrollPane scrollPane = new JScrollPane(this.table);
      GridBagConstraints constraints = new GridBagConstraints();
      this.buttonBox = Box.createHorizontalBox();
      // Leading strut. addButton adds another strut after each button, so buttons sit 10 pixels
      // apart and 10 pixels from the left edge.
      this.buttonBox.add(Box.createHorizontalStrut(BUTTON_STRUT));
      constraints.fill = GridBagConstraints.BOTH;
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      constraints.insets = new Insets(5, 0, 0, 0);
      // Row 0: the scrolled table fills its cell and takes all extra width and height (both
      // weights 1.0).
      this.add(scrollPane, constraints);
      constraints.fill = GridBagConstraints.NONE;
      constraints.gridheight = 1;
      constraints.gridwidth = 1;
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.weightx = 1.0D;
      constraints.weighty = 0.0D;
      constraints.insets = new Insets(1, 2, 1, 1);
      // Row 1: the button box keeps its preferred size (fill NONE, weighty 0), so all vertical
      // growth goes to the table. The anchor is left at its default, so the box is centred in its
      // cell.
      this.add(this.buttonBox, constraints);
      // populateTable is called last, so the subclass sees table, tableModel and the button box
      // already in place.
      this.populateTable();
   }

   public final void addButton(JButton button) {
      this.buttonBox.add(button);
      this.buttonBox.add(Box.createHorizontalStrut(BUTTON_STRUT));
   }

   /**
    * Gives an empty set when no row is selected. Rows that return equal objects collapse into one
    * entry.
    */
   public final Set getSelectedRowObjects() {
      HashSet selected = new HashSet();
      int[] rows = this.table.getSelectedRows();

      for(int i = 0; i < rows.length; ++i) {
         selected.add(this.tableModel.getRow(rows[i]));
      }

      return selected;
   }

   public final void processSelected() {
      SearchPaneDialog dialog = this.getSelectionData();
      List selections = dialog.showAndGetSelections();
      // A null list adds nothing. Otherwise each element must be an AbstractDataModel and goes to
      // onAdd in list order.
      if (selections != null) {
         Iterator iterator = selections.iterator();

         while(iterator.hasNext()) {
            AbstractDataModel model = (AbstractDataModel)iterator.next();
            this.onAdd(model);
         }

      }
   }

   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.refreshButton) {
         this.processSelected();
      } else if (event.getSource() == this.actionButton) {
         this.onClear();
      }

   }

   // Dialogs are cached per set of affected levels.
   public final SearchPaneDialog getSelectionData() {
      Set levels = this.selectionSource.getAffectedLevels();
      SearchPaneDialog dialog = (SearchPaneDialog)this.cache.get(levels);
      if (dialog == null) {
         // loadData runs only on a cache miss, the first time a given level set is seen.
         dialog = this.loadData(levels);
         this.cache.put(levels, dialog);
      }

      return dialog;
   }

   public abstract void populateTable();

   public abstract SearchPaneDialog loadData(Set levels);

   public abstract void onAdd(AbstractDataModel model);

   public abstract void onRemove(AbstractDataModel model);

   public abstract void onClear();

   public static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, with the
         // original as cause, so callers need no try block.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }
}
