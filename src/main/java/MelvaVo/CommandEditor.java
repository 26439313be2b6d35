/*
 * Settings panel for the command line held in an ApplicationPathPreference. onInitialize fills a
 * 30-column text field from the stored path, and onCleanup writes the edited text back and calls
 * updateState on the launcher. onInitialize must run first, because commandField stays null until
 * then.
 */
package MelvaVo;

import javax.swing.JTextField;

public final class CommandEditor extends FormPanel {
   private final String commandName;
   private final ApplicationPathPreference session;
   private final ExternalViewerLauncher completion;
   private JTextField commandField;


   public CommandEditor(final String commandName, final ViewerSession viewerSession, final ApplicationPathPreference preference, final ExternalViewerLauncher completion) {
      super(commandName, viewerSession.preferenceStore);
      this.commandName = commandName;
      session = preference;
      this.completion = completion;
   }


   public final void onInitialize() {
      commandField = new JTextField(session.getPath(), 30);
      // The label is the command name plus " Command:", for example "Visage CS Command:".
      addLabeled(new StringBuffer().append(commandName).append(" Command:").toString(), commandField);
      addVerticalGlue();
   }


   public final void onCleanup() {
      session.setPath(commandField.getText());
      completion.updateState();
   }
}
