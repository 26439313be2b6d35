/*
 * Edits a ThirdPartyLaunchSettings object through five labeled text fields. onInitialize fills
 * each field from the current settings, stacks the fields and ends with vertical glue. onCleanup
 * copies every field's text back into the settings and then calls the listener's updateState.
 * onInitialize must run before onCleanup, because the fields only exist once it has run.
 */
package MelvaVo;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Configuration dialog for the Aquarius program.
 */
public final class AquariusSettingsDialog extends FormPanel {

    private final ThirdPartyLaunchSettings settings;
    private final AquariusNetLauncher listener;
    private JTextField commandField;
    private JTextField userNameField;
    /**
     * Holds a JPasswordField, so typed input is masked while getText still reads the plain value
     * for onCleanup.
     */
    private JTextField passwordField;
    private JTextField hostField;
    private JTextField portField;

    /**
     * Create a new Aquarius dialog.
     *
     * @param session  the current session
     * @param settings the settings to edit.
     * @param listener notified of changes in the settings.
     */
    public AquariusSettingsDialog(final ViewerSession session, final ThirdPartyLaunchSettings settings,
        final AquariusNetLauncher listener) {
        super("AquariusNET Viewer", session.preferenceStore);
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    public final void onInitialize() {
        commandField = new JTextField(settings.getClientPath(), 30);
        addLabeled("AquariusNET Viewer Command:", commandField);

        userNameField = new JTextField(settings.getUsername(), 30);
        addLabeled("AquariusNET User Name:", userNameField);

        passwordField = new JPasswordField(settings.getPassword(), 30);
        addLabeled("AquariusNET Password:", passwordField);

        hostField = new JTextField(settings.getHostname(), 30);
        addLabeled("AquariusNET Server Host Name:", hostField);

        // The port is edited and stored back as text with a six-column field, so no number
        // conversion happens in this dialog.
        portField = new JTextField(settings.getPort(), 6);
        addLabeled("AquariusNET Server Port:", portField);

        addVerticalGlue();
    }

    /**
     * {@inheritDoc}
     */
    public final void onCleanup() {
        settings.setClientPath(commandField.getText());
        settings.setUsername(userNameField.getText());
        settings.setPassword(passwordField.getText());
        settings.setHostname(hostField.getText());
        settings.setPort(portField.getText());
        // updateState is called only after all five values are written, so the listener sees the
        // complete new settings.
        listener.updateState();
    }
}
