package DrariNix.Gui;

import GuiUtilities.Util.GuiUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Defines the abstract base class for classes that handle frame or dialog Action events.
 */
public abstract class ActionHandler implements ActionListener {

   /**
    * <code>ActionListener</code> interface implementation.
    */  
   public void actionPerformed(ActionEvent evt) {
      // The viewer is fetched once per event, so every command below acts on the same instance;
      // subclasses decide which viewer that is.
      ReportViewer reportViewer = getReportViewer();
 
      // Commands are compared as literal strings, so a command not listed here is silently
      // ignored, and a null command matches nothing.
      if ("CLOSE".equals(evt.getActionCommand()))
         close();
      else if ("EXPORT".equals(evt.getActionCommand()))
         reportViewer.showExportDialog();
      else if ("ALWAYS_ON_TOP".equals(evt.getActionCommand()))
         reportViewer.setAlwaysOnTop(reportViewer.isAlwaysOnTopChecked());
      else if ("CHANGE_VIEW".equals(evt.getActionCommand()))
         reportViewer.changeView();
      else if ("ADD_IMPRESSION".equals(evt.getActionCommand()))
         showImpressionDialog();
      }

   /**
    * Displays the impression dialog.
    */
   private void showImpressionDialog() {
      ReportViewer reportViewer = getReportViewer();
        
      // Create the impression dialog, centre it, and display
      ImpressionsTool impressionsDlg = reportViewer.createImpressionsTool();
      // The dialog is centred on the viewer's owner window rather than on the frame that owns this
      // handler.
      GuiUtilities.centerWindowOnParent(reportViewer.getOwner(), impressionsDlg);
      // This calls the overridden show, which also applies the always-on-top preference and
      // focuses the new impression editor.
      impressionsDlg.show();
      }

   /**
    * Returns the report viewer associated with the frame or dialog owning this handler.
    */
   protected abstract ReportViewer getReportViewer();
   
   /**
    * Closes the owner frame or dialog.
    */
   protected abstract void close();
   }
