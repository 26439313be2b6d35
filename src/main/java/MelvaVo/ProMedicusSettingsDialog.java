/*
 * Form that edits the ProMedicusIntegration settings: the command path, two preferred actions
 * picked from the integration's tool list, and an auto-show flag. onInitialize builds the fields
 * from the current settings, and onCleanup writes all four values back. onCleanup reads fields
 * that onInitialize creates, so it must run after onInitialize.
 */
package MelvaVo;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

@SuppressWarnings({"ClassTooDeepInInheritanceTree"})
public final class ProMedicusSettingsDialog extends FormPanel {

    private ProMedicusIntegration settings;
    private JTextField commandField;
    private JComboBox primaryActionBox;
    private JComboBox secondaryActionBox;
    private JCheckBox autoShowBox;

    public ProMedicusSettingsDialog(ProMedicusIntegration settings) {
        // The title and the session's preference store are handed to FormPanel.
        super("Pro Medicus", settings.session.preferenceStore);
        this.settings = settings;
    }

    @Override
    public final void onInitialize() {
        commandField = new JTextField(settings.getApplicationPath(), 30);
        addLabeled("Pro Medicus Command:", commandField);
        // Each box gets its own ActionChoiceModel holding its own copy of the tool list, so the
        // two selections are independent.
        primaryActionBox = createActionBox(settings.getPreferredTool1());
        secondaryActionBox = createActionBox(settings.getPreferredTool2());
        autoShowBox = new JCheckBox("Auto-Show Scanned Referral", settings.isAutoViewScannedReferral());
        addLabeled("Primary Action", primaryActionBox);
        addLabeled("Secondary Action", secondaryActionBox);
        addFullWidth(autoShowBox);
        addVerticalGlue();
    }

    private JComboBox createActionBox(PromedicusAction action) {
        ActionChoiceModel model = new ActionChoiceModel(this, settings.getTools(), action);
        JComboBox box = new JComboBox(model);
        // The null argument selects the renderer's public two-argument constructor.
        box.setRenderer(new ActionChoiceRenderer(this, null));
        return box;
    }

    // Whatever the fields hold is written back unchecked. A box with no selection writes null as
    // that preferred tool.
    public final void onCleanup() {
        settings.setApplicationPath(commandField.getText());
        settings.setPreferredTool1((PromedicusAction) primaryActionBox.getSelectedItem());
        settings.setPreferredTool2((PromedicusAction) secondaryActionBox.getSelectedItem());
        settings.setAutoViewScannedReferral(autoShowBox.isSelected());
    }
}
