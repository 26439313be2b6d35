package MelvaVo;

import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.DicomPrintConstants;
import com.syrobex.datamodels.dicom.print.PrintProtocol;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Allow user to choose the image layout on the printed film.
 */
public final class FilmLayoutDialog extends EnhancedDialog {
   private final PrintProtocol protocol;
   private List layouts;
   private Object selectedFormat;
   private JPanel gridPanel;

   /**
    * Create an image layout chooser for a film.
    * 
    * @param parent parent of dialog
    * @param protocol stores current image layout
    */
   public FilmLayoutDialog(final BaseViewerFrame parent, final PrintProtocol protocol) {
      super(parent, "Layout", false);
      this.protocol = protocol;
      buildContent();
   }

   /**
    * Dialog is closed.
    */
   public void ok() {
      // The layout buttons write to the protocol as soon as they are pressed, so OK only has to
      // close the dialog.
      dispose();
   }

   /**
    * User has cancelled the dialog.
    */
   public void cancel() {
      // Cancel puts back the format saved in showLayouts, undoing any button presses since then.
      applyFormat();
      dispose();
   }

   /**
    * Allow user to choose a layout from among the given alternatives.
    * 
    * @param layouts image layout alternatives
    */
   public void showLayouts(final List layouts) {
      // The current format is remembered before the grid is shown so that cancel can restore it.
      this.selectedFormat = protocol.getProperty(DicomAttribute.ImageDisplayFormat);
      this.layouts = layouts;
      refreshGrid();
      pack();
      // Centred only the first time it is shown, so a dialog the user has moved stays where it is.
      if (!isVisible())
         GuiUtilities.centerWindowOnParent(getParent(), this);
      setVisible(true);
   }

   /**
    * Rebuild the grid of image layouts.
    */
   private void refreshGrid() {
      // Rebuilt on every showLayouts because the grid size depends on the layouts passed in.
      gridPanel.removeAll();
      gridPanel.add(createGrid(), BorderLayout.CENTER);
   }

   /**
    * Create dialog components.
    */
   private void buildContent() {
      JComponent content = createContentPanel();
      getContentPane().add(content);
   }

   /**
    * Restore the image layout saved when the dialog was shown.
    */
   private void applyFormat() {
      protocol.setProperty(DicomAttribute.ImageDisplayFormat, selectedFormat);
   }

   /**
    * Create the panel holding the title, the layout grid and the buttons.
    * 
    * @return component holding the layout grid and buttons.
    */
   private JComponent createContentPanel() {
      final int V_CONTENT_MARGIN = 25;
      final int H_CONTENT_MARGIN = 20;
      gridPanel = new JPanel(new BorderLayout());
      JPanel panel = new JPanel(new BorderLayout(0, V_CONTENT_MARGIN));
      panel.setBorder(new EmptyBorder(H_CONTENT_MARGIN, H_CONTENT_MARGIN, H_CONTENT_MARGIN,
            H_CONTENT_MARGIN));
      panel.add(new JLabel("Choose the Film Image Layout"), BorderLayout.NORTH);
      panel.add(this.gridPanel, BorderLayout.CENTER);
      panel.add(createButtonBar(), BorderLayout.SOUTH);
      return panel;
   }

   /**
    * Create a grid of buttons, each one representing an image layout.
    * 
    * @return grid of possible film layouts
    */
   private JPanel createGrid() {
      int maxRows = maxRows();
      int maxColumns = maxColumns();
      DataModelComponentFactory factory = new DataModelComponentFactory();
      // The grid covers every rows-by-columns pair up to the largest seen, so layouts missing from
      // the list show as disabled buttons; an empty list gives maxRows 0, and GridLayout rejects
      // zero rows and zero columns.
      JPanel panel = new JPanel(new GridLayout(maxRows, maxColumns, 5, 5));
      for (int rows = 1; rows <= maxRows; rows++) {
         for (int columns = 1; columns <= maxColumns; columns++) {
            Object format = DicomPrintConstants.createStandardImageDisplayFormat(rows, columns);
            JButton button =
                  factory.createButton(protocol, DicomAttribute.ImageDisplayFormat, format);
            button.setText(rows + " x " + columns);
            panel.add(button);
            // Unavailable layouts keep their button so that the grid positions stay regular.
            if (!isAvailable(rows, columns))
               button.setEnabled(false);
         }
      }
      return panel;
   }

   /**
    * Create a panel containing the ok and cancel buttons.
    * 
    * @return button bar with ok and cancel buttons in the centre
    */
   private JComponent createButtonBar() {
      Box buttonBox = new Box(BoxLayout.X_AXIS);
      buttonBox.add(Box.createGlue());
      JButton okButton = new JButton(new AbstractAction("Ok") {
         public void actionPerformed(ActionEvent ignored) {
            ok();
         }
      });
      buttonBox.add(okButton);
      buttonBox.add(Box.createGlue());
      JButton cancelButton = new JButton(new AbstractAction("Cancel") {
         public void actionPerformed(ActionEvent ignored) {
            cancel();
         }
      });
      buttonBox.add(cancelButton);
      buttonBox.add(Box.createGlue());
      return buttonBox;
   }

   /**
    * Find the greatest number of rows of images in any possible layout.
    * 
    * @return maximum number of rows
    */
   private int maxRows() {
      int max = 0;
      for (Iterator i = layouts.iterator(); i.hasNext();) {
         // Each layout must be a String; any other entry causes a ClassCastException.
         String format = (String)i.next();
         Dimension size = DicomPrintConstants.getImageDisplayFormatDimension(format);
         if (size.height > max)
            max = size.height;
      }
      return max;
   }

   /**
    * Find the greatest number of columns of images in any possible layout.
    * 
    * @return maximum number of columns
    */
   private int maxColumns() {
      int max = 0;
      for (Iterator i = layouts.iterator(); i.hasNext();) {
         String format = (String)i.next();
         Dimension size = DicomPrintConstants.getImageDisplayFormatDimension(format);
         if (size.width > max)
            max = size.width;
      }
      return max;
   }

   /**
    * Is the given layout possible.
    * 
    * @param rows rows of images in layout
    * @param columns columns of images in layout
    * @return true if this layout is possible
    */
   private boolean isAvailable(int rows, int columns) {
      // Needs the list to hold format values equal to those createStandardImageDisplayFormat
      // builds.
      return layouts.contains(DicomPrintConstants.createStandardImageDisplayFormat(rows, columns));
   }
}
