/*
 * Opens one of two preference dialogs depending on the action command; any other command is
 * ignored.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.event.ActionEvent;

public final class PreferencesActionListener extends ViewerAction2 {
   private BaseViewerFrame mainFrame;

   public PreferencesActionListener( BaseViewerFrame mainFrame ) {
      this.mainFrame = mainFrame;
   }

   public final void handleEvent( ActionEvent actionevent ) {
      if ( actionevent.getActionCommand().equals( "USER-PREFERENCES-XML" ))
         showUserPreferencesXml();
      else if ( actionevent.getActionCommand().equals( "USER-PREFERENCES-EDITOR" ))
         showUserPreferencesEditor();
   }

   private void showUserPreferencesXml() {
      new PreferencesXmlDialog( mainFrame ).show();
   }

   /**
    * The editor is centred on the main frame before it is shown, which the XML dialog above does
    * not do.
    */
   private void showUserPreferencesEditor() {
      PreferenceXmlEditorDialog prefEditor = new PreferenceXmlEditorDialog( mainFrame, "User Preference XML Editor" );
      GuiUtilities.centerWindowOnParent( mainFrame, prefEditor );
      prefEditor.show();
   }
}
