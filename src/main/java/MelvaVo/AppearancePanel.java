/*
 * Builds a preferences form of sliders, combo boxes and colour buttons seeded from a
 * ModalityToolConfig, then writes the edited values back to it. onInitialize creates each control
 * from the page's current value and lays them out under four separators. onCleanup reads every
 * control, commits it to the page, then pushes line thickness and tool colours to the Annotation
 * defaults. A colour button holds its edited colour in its own foreground, so until onCleanup runs
 * that button is the only place the edit lives.
 */
package MelvaVo;

import GuiUtilities.Util.AlwaysOnTop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;

public final class AppearancePanel extends FormPanel {
    private static final String[] STYLE_NAMES = {
        "Plain", "Bold", "Italic"
    };
    /**
     * Each label embeds today's date in that style, computed once when the class loads; the Full,
     * Long, Medium, Short order is what the stored date format index selects.
     */
    private static final String[] DATE_FORMAT_NAMES = {
        "Full [ " + DateFormat.getDateInstance(DateFormat.FULL).format(new Date()) + " ]",
        "Long [ " + DateFormat.getDateInstance(DateFormat.LONG).format(new Date()) + " ]",
        "Medium [ " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()) + " ]",
        "Short [ " + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " ]"
    };
    private static final String[] TIME_FORMAT_NAMES = {
        "Full [ " + DateFormat.getTimeInstance(DateFormat.FULL).format(new Date()) + " ]",
        "Long [ " + DateFormat.getTimeInstance(DateFormat.LONG).format(new Date()) + " ]",
        "Medium [ " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()) + " ]",
        "Short [ " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()) + " ]"
    };
    /**
     * MAX_SLIDER_VALUE times DEFAULT_TICK_SPACING gives 1000, the top of the line thickness
     * slider, which works in hundredths of the stored thickness.
     */
    private static final int MAX_SLIDER_VALUE = 100;
    private static final int MIN_SLIDER_VALUE = 1;
    private static final int DEFAULT_TICK_SPACING = 10;
    /**
     * Also serves as the smallest toolbar icon size.
     */
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final int MAX_ICON_SIZE = 128;

    private JSlider fontSizeSlider;
    private JComboBox textStyleCombo;
    private JButton textColourButton;
    private JButton orientationColourButton;
    private JSlider lineThicknessSlider;
    private JButton selectedToolColourButton;
    private JButton unselectedToolColourButton;
    private JButton selectedPointColourButton;
    private JSlider iconSizeSlider;
    private JComboBox dateFormatCombo;
    private JComboBox timeFormatCombo;

    public AppearancePanel(final ModalityToolConfig page) {
        super("Appearance", page);
    }

    public void onInitialize() {
        // One listener serves all five colour buttons: it seeds a colour chooser with the clicked
        // button's foreground and stores a non-null choice back as that foreground; cancelling
        // returns null and leaves the colour as it was.
        ActionListener colourListener = new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                final JComponent source = (JComponent) ev.getSource();
                final Color oldColour = source.getForeground();
                AlwaysOnTop.iconizeAlwaysOnTopFrames();
                final Color newColour = JColorChooser.showDialog(AppearancePanel.this, "Choose Colour", oldColour);
                if (newColour != null) {
                    ((JComponent) ev.getSource()).setForeground(newColour);
                }

            }
        };

        fontSizeSlider = createFontSizeSlider();
        textStyleCombo = new JComboBox(STYLE_NAMES);
        // The stored index picks a STYLE_NAMES position; setSelectedIndex throws
        // IllegalArgumentException for any index outside -1 to 2.
        textStyleCombo.setSelectedIndex(page.getTextStyleIndex());
        textColourButton = createColourButton("Sample text overlay colour", page.getOverlayTextColour(), colourListener);
        orientationColourButton = createColourButton("Sample orientation indicator colour", page.getOrientationColour(), colourListener);

        lineThicknessSlider = createLineThicknessSlider();
        iconSizeSlider = createIconSizeSlider();
        selectedPointColourButton = createColourButton("Sample selected point colour", page.getSelectedPointColour(), colourListener);
        selectedToolColourButton = createColourButton("Sample selected tool colour", page.getSelectedToolColour(), colourListener);
        unselectedToolColourButton = createColourButton("Sample unselected tool colour", page.getUnselectedToolColour(), colourListener);

        addSeparator("Overlay Text Properties");
        addLabeled("Font size", fontSizeSlider);
        addLabeled("Text style", textStyleCombo);
        addLabeled("Text colour", textColourButton);
        // The html prefix makes Swing render this label on two lines, breaking at the br tag.
        addLabeled("<html>Image orientation text and<br>scale ruler colour", orientationColourButton);

        addSeparator("Tool Settings");
        addLabeled("Tool line thickness", lineThicknessSlider);
        addLabeled("Selected point colour", selectedPointColourButton);
        addLabeled("Selected tool colour", selectedToolColourButton);
        addLabeled("Unselected tool colour", unselectedToolColourButton);

        addSeparator("Toolbar Icon Size");
        addLabeled("Toolbar icon size", iconSizeSlider);

        addSeparator("Date Time Format Properties");
        dateFormatCombo = new JComboBox(DATE_FORMAT_NAMES);
        // The stored index selects from DATE_FORMAT_NAMES, so it must lie in -1 to 3 or
        // setSelectedIndex throws IllegalArgumentException.
        dateFormatCombo.setSelectedIndex(page.getDateFormatIndex());
        addLabeled("Date Format", dateFormatCombo);
        timeFormatCombo = new JComboBox(TIME_FORMAT_NAMES);
        timeFormatCombo.setSelectedIndex(page.getTimeFormatIndex());
        addLabeled("Time Format", timeFormatCombo);

        addVerticalGlue();
    }

    private JSlider createFontSizeSlider() {
        // Read the preference value, falling back to the middle size
        int value = 3;
        // If getFontSize throws IllegalArgumentException, the value 3 on the 1 to 6 scale is used
        // instead.
        try {
            value = page.getFontSize();
        } catch (IllegalArgumentException ie) {
            value = 3;
        }

        // Create the slider
        final JSlider slider = new JSlider(JSlider.HORIZONTAL, 1, 6, value);
        slider.setMajorTickSpacing(1);
        slider.setSnapToTicks(true);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);

        // Add labels
        final Dictionary labels = new Hashtable();
        // Only the two ends get text, Small at 1 and Large at 6; the positions between show ticks
        // only.
        labels.put(new Integer(slider.getMinimum()), new JLabel("Small")); // NON-NLS
        labels.put(new Integer(slider.getMaximum()), new JLabel("Large")); // NON-NLS
        slider.setLabelTable(labels);

        return slider;
    }

    private JSlider createLineThicknessSlider() {
        // Clamp the preference value to the slider range
        int value = Math.min(MAX_SLIDER_VALUE * DEFAULT_TICK_SPACING, Math.max(100, (int) (page.getLineThickness() * 100.0F)));

        // Create the slider
        final JSlider slider = new JSlider(
                JSlider.HORIZONTAL, 100,
                MAX_SLIDER_VALUE * DEFAULT_TICK_SPACING, value);

        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        // Major ticks every 1000 / 10 = 100 and minor ticks every 50, one per whole and per half
        // unit of thickness.
        slider.setMajorTickSpacing(slider.getMaximum() / DEFAULT_TICK_SPACING);
        slider.setMinorTickSpacing((slider.getMaximum() / DEFAULT_TICK_SPACING) / 2);

        // Add labels
        final Dictionary labels = new Hashtable();
        // Labels 1 to 10 sit at each hundred and show the thickness a value becomes after
        // onCleanup divides it by 100.
        for (int i = 100; i <= 1000; i += 100) {
            labels.put(new Integer(i), new JLabel(i / 100 + "")); // NON-NLS
        }
        slider.setLabelTable(labels);

        return slider;
    }

    /**
     * This slider controls how large the toolbar icons are.
     *
     * @return the slider for toolbar icon size.
     */
    private JSlider createIconSizeSlider() {
        // Clamp the preference value to the slider range
        int value = Math.min(MAX_ICON_SIZE, Math.max(DEFAULT_FONT_SIZE, page.getIconSize()));

        // Create the slider
        final JSlider slider = new JSlider(JSlider.HORIZONTAL, DEFAULT_FONT_SIZE, MAX_ICON_SIZE, value);

        // Icon size was clamped to 12..128; major ticks fall every 8 from 12 (12, 20, ... 124, so
        // 128 has none), and with snapping off any whole size in range can be chosen.
        slider.setMajorTickSpacing(8);
        slider.setSnapToTicks(false);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);

        // Add labels
        final Dictionary labels = new Hashtable();
        labels.put(new Integer(slider.getMinimum()), new JLabel("Small")); // NON-NLS
        labels.put(new Integer(slider.getMaximum()), new JLabel("Large")); // NON-NLS
        slider.setLabelTable(labels);

        return slider;

    }

    /**
     * Each button shows a sample caption on black in the edited colour; onCleanup later reads that
     * foreground as the chosen value.
     */
    private static JButton createColourButton(final String title, final Color colour, final ActionListener listener) {
        final JButton result = new JButton(title);
        result.setCursor(new Cursor(Cursor.HAND_CURSOR));
        result.setBorderPainted(true);
        result.setBackground(Color.BLACK);
        result.setForeground(colour);
        result.addActionListener(listener);

        return result;
    }

    /**
     * Reads every control field that onInitialize creates, so it depends on onInitialize having
     * run first.
     */
    public void onCleanup() {
        // Commit text style settings
        page.setFontSize(fontSizeSlider.getValue());
        // The style is committed by name, the selected STYLE_NAMES string, although it was loaded
        // by index from getTextStyleIndex.
        page.setTextStyle((String) textStyleCombo.getSelectedItem());
        page.setOverlayTextColour(textColourButton.getForeground());
        page.setOrientationColour(orientationColourButton.getForeground());

        // Commit tool settings
        page.setLineThickness(lineThicknessSlider.getValue() / 100.0F);
        page.setSelectedPointColour(selectedPointColourButton.getForeground());
        page.setSelectedToolColour(selectedToolColourButton.getForeground());
        page.setUnselectedToolColour(unselectedToolColourButton.getForeground());

        // Set toolbar icon size
        page.setIconSize(iconSizeSlider.getValue());

        page.setDateFormatIndex(dateFormatCombo.getSelectedIndex());
        page.setTimeFormatIndex(timeFormatCombo.getSelectedIndex());

        // Notify annotation objects
        Annotation.setDefaultLineThickness(page.getLineThickness());
        Annotation.setDefaultSelectedPointColour(page.getSelectedPointColour());
        Annotation.setDefaultSelectedToolColour(page.getSelectedToolColour());
        Annotation.setDefaultUnselectedToolColour(page.getUnselectedToolColour());
    }
}
