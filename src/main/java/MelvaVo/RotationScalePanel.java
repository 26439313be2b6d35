/*
 * Panel with four rotation angle buttons and a percentage zoom spinner, copying both to and from a
 * SeriesViewDescription. Clicking a button stores its index in selectedAngleIndex and highlights
 * it. loadFrom sets that index and the highlight from the description's rotation in radians.
 * saveTo writes the chosen angle back in radians, along with the spinner value divided by 100. The
 * description stores zoom as a factor, while the spinner shows it as a percentage.
 */
package MelvaVo;

import GuiUtilities.Util.LabeledSeparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel containing rotation buttons and scale factor spinner panel.
 */
public final class RotationScalePanel extends JPanel
{
    /**
     * Spinner bounds and step, in percent: 10% to 1000% in steps of 10.
     */
    private static final double MIN_SCALE    =   10.0;
    private static final double MAX_SCALE    = 1000.0;
    private static final double SCALE_STEP   =   10.0;

    /**
     * Angles in degrees. selectedAngleIndex is an index into this array, and angleButtons is
     * parallel to it.
     */
    private final int[] ROTATION_ANGLES = {0, -90, 90, 180};

    private JButton[] angleButtons = new JButton[ROTATION_ANGLES.length];
    /**
     * Starts at 0, the 0° entry, although no button is highlighted until a click or loadFrom.
     */
    private int       selectedAngleIndex = 0;
    private JSpinner  scaleSpinner;

    public RotationScalePanel()
    {
        buildUi();
    }

    /**
     * Creates the GUI elements.
     */
    private void buildUi()
    {
        // Rotation Angle Buttons

        JLabel label1 = new JLabel("Rotation Angle:");

        JPanel anglePanel = new JPanel();

        // The grid receives eight components, a 25x25 filler before each button. With three rows
        // GridLayout computes three columns, giving filler, 0, filler / -90, filler, 90 / filler,
        // 180, so the buttons form a cross.
        anglePanel.setLayout(new GridLayout(3, 3, 0, 0));

        // Viewport Scale Spinner
        JLabel label2 = new JLabel("Viewport Scale:");

        // Starts at 100%, a relative zoom factor of 1.0. The double arguments make the model hold
        // Double values, which saveTo relies on when it casts.
        SpinnerNumberModel scaleSpinnerModel
            = new SpinnerNumberModel(100.0,
                                     MIN_SCALE, MAX_SCALE, SCALE_STEP);

        scaleSpinner = new JSpinner(scaleSpinnerModel);

        // Create Angle Buttons

        for (int i = 0; i < ROTATION_ANGLES.length; i++)
        {
            JButton button;
            Component fillBox = Box.createRigidArea(new Dimension(25, 25));
            anglePanel.add(fillBox);
            button = new JButton(Integer.toString(ROTATION_ANGLES[i]));

            button.setFont(new Font("Arial", Font.PLAIN, 10));
            button.setPreferredSize(new Dimension(25, 25));
            button.setBorder(BorderFactory.createEmptyBorder());
            anglePanel.add(button);
            angleButtons[i] = button;
        }

        // One listener is shared by all buttons. The clicked button turns cyan and becomes
        // selectedAngleIndex; every other button turns gray.
        ActionListener angleButtonListener = new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                for (int i = 0; i < angleButtons.length; i++)
                {
                    JButton button = angleButtons[i];

                    if (event.getSource() == button) {
                        button.setBackground(Color.cyan);
                        selectedAngleIndex = i;
                    }
                    else {
                        button.setBackground(Color.gray);
                    }
                }
            }
        };

        for (int i = 0; i < ROTATION_ANGLES.length; i++) {
            angleButtons[i].addActionListener(angleButtonListener);
        }

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);
    
        // separator
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        // Each component is added and then constrained through getComponent(n), so n must equal
        // its add position (0 to 4) on this initially empty panel. setConstraints stores a copy,
        // so the reused object c can be changed for the next component, but unchanged fields carry
        // over.
        this.add(new LabeledSeparator(" View Position"));
        gridbag.setConstraints(this.getComponent(0), c);

        // label - rotation angle
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        this.add(label1);
        gridbag.setConstraints(this.getComponent(1), c);

        // anglePanel - rotation angle buttons
        c.fill = GridBagConstraints.NONE;
        // Inherits gridwidth 1, gridheight 1, weightx 1.0 and 5-pixel insets from the label step
        // above.
        c.gridx = 1;
        c.gridy = 1;
        this.add(anglePanel);
        gridbag.setConstraints(this.getComponent(2), c);

        // label - viewport scale
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        this.add(label2);
        gridbag.setConstraints(this.getComponent(3), c);

        // JPanel for scale spinner
        JPanel scalePanel = new JPanel(new BorderLayout());
        // The spinner fills the centre and a " %" label sits to its right.
        scalePanel.add("Center", scaleSpinner);
        scalePanel.add("East", new JLabel(" %"));

        // JSpinner - viewport scale
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 2;
        c.weightx = 1.0;
        this.add(scalePanel);
        gridbag.setConstraints(this.getComponent(4), c);
    }

    /**
     * Load rotation angle and scale from series view description.
     */
    public final void loadFrom(SeriesViewDescription desc)
    {
        // The stored radians are converted to whole degrees; for example, π/2 rounds to 90.
        int rotationAngle =
            (int) Math.round(Math.toDegrees(desc.getRotationAngle()));

        // Only -90 is in ROTATION_ANGLES, so 270 is mapped to it: 3π/2 rad gives 270, then -90. An
        // angle matching no entry leaves every button gray and selectedAngleIndex unchanged.
        if (rotationAngle == 270)
        {
            rotationAngle = -90;
        }

        for (int i = 0; i < ROTATION_ANGLES.length; i++)
        {
            JButton button;

            if (ROTATION_ANGLES[i] == rotationAngle) {
                selectedAngleIndex = i;
                button = angleButtons[i];
                button.setBackground(Color.CYAN);
            }
            else {
                button = angleButtons[i];
                button.setBackground(Color.GRAY);
            }
        }

        // Factor to percent: a factor of 1.5 becomes 150.0.
        scaleSpinner.setValue(new Double(desc.getRelativeZoomFactor() * 100));
    }

    /**
     * Save rotation angle and scale to series view description.
     */
    public final void saveTo(SeriesViewDescription desc)
    {
        // For example, index 1 saves -90° as -π/2 radians.
        desc.setRotationAngle(Math.toRadians(ROTATION_ANGLES[selectedAngleIndex]));
        // Percent back to factor: 150.0 becomes 1.5.
        desc.setRelativeZoomFactor(((Double) scaleSpinner.getValue()).doubleValue() / 100);
    }
}
