/*
 * Builds labeled combo boxes for a series view's window level. The default combo lists every
 * predefined setting followed by the layout's custom presets. The fallback combo lists the
 * predefined settings except DICOM. The fallback controls are enabled only while the default is
 * DICOM. fallbackEnabled tracks this and is updated from actionPerformed when the default combo
 * changes and from readSettings. readSettings loads a SeriesViewDescription into the combos, and
 * writeSettings stores them back, writing the fallback only while it is enabled. FallbackLabel and
 * FallbackCombo route applyEnabled requests through listeners that act only while the fallback is
 * on.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class WindowLevelSettingsPanel
        implements ActionListener {

    public JLabel defaultLevelLabel;
    public JLabel fallbackLabel;
    public JComboBox defaultCombo;
    public JComboBox fallbackCombo;
    /**
     * True exactly when the default selection is DICOM, as set by updateFallbackEnabled. It starts
     * false.
     */
    private boolean fallbackEnabled;
    /**
     * Supplies the custom presets appended to the default combo.
     */
    private LayoutProtocol source;

    public WindowLevelSettingsPanel(LayoutProtocol source) {
        fallbackEnabled = false;
        this.source = source;
        defaultLevelLabel = new JLabel("Default window level");
        fallbackLabel = new FallbackLabel("Fallback window level");
        defaultCombo = new JComboBox( );
        fallbackCombo = new FallbackCombo(null);
        // The listener is attached before populateCombos, so the selection that the first addItem
        // makes reaches actionPerformed and sets the fallback state from it.
        defaultCombo.addActionListener(this);
        populateCombos();
    }

    private void populateCombos() {
        // Only the default combo is cleared. populateCombos runs only from the constructor, when
        // the fallback combo is still empty.
        defaultCombo.removeAllItems();
        WindowLevelSetting[] allSettings = WindowLevelSetting.getAllSettings();
        for (int i = 0; i < allSettings.length; i++) {
            defaultCombo.addItem(new WindowLevelItem(allSettings[i]));
        }

        // Presets come after all predefined settings, so the combo shows the predefined entries
        // first.
        List levels = source.getWindowLevelPresets();
        for (Iterator iterator = levels.iterator(); iterator.hasNext();) {
            WindowLevelPreset preset = (WindowLevelPreset) iterator.next();
            defaultCombo.addItem(new WindowLevelItem(preset));
        }

        for (int i = 0; i < allSettings.length; i++) {
            WindowLevelSetting setting = allSettings[i];
            // The fallback choices leave out DICOM, the one default that enables the fallback.
            if (setting != WindowLevelSetting.DICOM) {
                fallbackCombo.addItem(new WindowLevelItem(setting));
            }
        }

    }

    public final JLabel getDefaultLevelLabel() {
        return defaultLevelLabel;
    }

    public final JLabel getFallbackLabel() {
        return fallbackLabel;
    }

    public final JComboBox getDefaultCombo() {
        return defaultCombo;
    }

    public final JComboBox getFallbackCombo() {
        return fallbackCombo;
    }

    private boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public final void readSettings(SeriesViewDescription settings) {
        WindowLevelSetting defaultSetting = settings.getWindowLevelSetting();
        if (defaultSetting != null) {
            // setSelectedItem finds the existing equal entry. On this non-editable combo, a value
            // with no equal entry leaves the selection unchanged.
            defaultCombo.setSelectedItem(new WindowLevelItem(defaultSetting));
        } else {
            // A null setting means the description holds a custom preset, which is matched through
            // the preset's equals.
            defaultCombo.setSelectedItem(new WindowLevelItem(settings.getWindowLevel()));
        }
        WindowLevelSetting fallback = settings.getFallbackWindowLevelSetting();
        // A null fallback leaves the fallback combo's current selection as it is.
        if (fallback != null) {
            fallbackCombo.setSelectedItem(new WindowLevelItem(fallback));
        }
        // For a custom preset, defaultSetting is null, so the fallback controls are disabled.
        updateFallbackEnabled(defaultSetting);
    }

    public final void writeSettings(SeriesViewDescription settings) {
        WindowLevelItem defaultItem = (WindowLevelItem) defaultCombo.getSelectedItem();
        // A non-null setting writes a predefined level; otherwise the selected item's custom
        // preset is written.
        if (WindowLevelItem.settingOf(defaultItem) != null) {
            settings.setWindowLevelSetting(WindowLevelItem.settingOf(defaultItem));
        } else {
            settings.setWindowLevel(WindowLevelItem.customLevelOf(defaultItem));
        }
        // While disabled, the description's existing fallback is left untouched rather than
        // cleared.
        if (fallbackEnabled) {
            WindowLevelItem fallbackItem = (WindowLevelItem) fallbackCombo.getSelectedItem();
            settings.setFallbackWindowLevelSetting(WindowLevelItem.settingOf(fallbackItem));
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == defaultCombo) {
            WindowLevelItem item = (WindowLevelItem) defaultCombo.getSelectedItem();
            // The selection is null while the combo is empty, for example right after
            // removeAllItems.
            if (item == null) {
                return;
            }
            // A custom preset has a null setting, which disables the fallback.
            updateFallbackEnabled(item.setting);
        }
    }

    private void updateFallbackEnabled(WindowLevelSetting defaultSetting) {
        // Example: DICOM gives true. Any other setting, or null, gives false and greys out both
        // fallback controls.
        fallbackEnabled = defaultSetting == WindowLevelSetting.DICOM;
        fallbackLabel.setEnabled(fallbackEnabled);
        fallbackCombo.setEnabled(fallbackEnabled);
    }

    /**
     * Static accessor the inner listeners use to read fallbackEnabled.
     */
    public static boolean isFallbackOn(WindowLevelSettingsPanel panel) {
        return panel.isFallbackEnabled();
    }


    /**
     * Label whose applyEnabled requests go through an EnableListener, which changes the label only
     * while the fallback is on. Direct setEnabled calls, as in updateFallbackEnabled, bypass that
     * check.
     */
    @SuppressWarnings({"InnerClassFieldHidesOuterClassField", "ClassHasNoToStringMethod"})
    private final class FallbackLabel extends JLabel
            implements Enableable2 {

        private EnableListener listener;
        // Field initializers run before the constructor body, so owner is already set when the
        // listener's initializer copies it.
        private final WindowLevelSettingsPanel owner = WindowLevelSettingsPanel.this;

        public FallbackLabel(String text) {
            super(text);
            listener = new EnableListener() {

                private Component component;
                private final WindowLevelSettingsPanel owner;


                @Override
                public final void setEnabled(boolean enabled) {
                    // While the default is not DICOM, applyEnabled requests have no effect in
                    // either direction.
                    if (WindowLevelSettingsPanel.isFallbackOn(owner)) {
                        component.setEnabled(enabled);
                    }
                }

                {
                    owner = FallbackLabel.this.owner;
                    component = FallbackLabel.this;
                }
            };
        }

        @Override
        public final void applyEnabled(boolean enabled) {
            listener.setEnabled(enabled);
        }
    }

    /**
     * Combo with the same gated enable mechanism as FallbackLabel. applyEnabled reaches the combo
     * only while the fallback is on.
     */
    @SuppressWarnings({"InnerClassFieldHidesOuterClassField", "ClassHasNoToStringMethod"})
    private final class FallbackCombo extends JComboBox
            implements Enableable2 {

        private EnableListener listener;
        private final WindowLevelSettingsPanel owner = WindowLevelSettingsPanel.this;


        @Override
        public final void applyEnabled(boolean enabled) {
            listener.setEnabled(enabled);
        }

        private FallbackCombo() {
            listener = new EnableListener() {

                private Component component;
                private final WindowLevelSettingsPanel owner;


                @Override
                public final void setEnabled(boolean enabled) {
                    if (WindowLevelSettingsPanel.isFallbackOn(owner)) {
                        component.setEnabled(enabled);
                    }
                }

                {
                    // Copies the outer owner, which is set by its field initializer before this
                    // constructor body runs.
                    owner = FallbackCombo.this.owner;
                    component = (Component) FallbackCombo.this;
                }
            };
        }

        // The argument is ignored, so passing null, as the panel does, is fine.
        public FallbackCombo(WindowLevelSettingsArg arg) {
            this();
        }


    }

}
