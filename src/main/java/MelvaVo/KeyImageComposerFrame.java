/*
 * Viewer frame for composing key images: the center shows a series info panel above the viewer
 * panel, and a KeyImageManager created in initialize acts as the frame's composer. When asked
 * about unsent work, createSendPrompt lets the user send the key images to the last used
 * destination, discard them or cancel, but it skips the question when there is nothing to lose or
 * the patient checks say so. The info panel fills its labels from the header of the first series
 * view and proposes the composer's series description, and it blanks everything when disabled or
 * when no series is shown.
 */
package MelvaVo;

import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.ConstrainedTextField;

import SolneRix.SeriesHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class KeyImageComposerFrame extends ViewerFrame {
    private JPanel seriesPanel;
    private SeriesInfoPanel seriesInfoPanel;

    public KeyImageComposerFrame(final UnsentKeyImagesTool activeItem) {
        super(ItemKind.KEY_IMAGE_COMPOSER, activeItem);

        layout = new KeyImageLayout(this);

        initMenus();

        refreshContent();

        // pack runs after refreshContent so that the window is sized to the filled content.
        pack();

        removeToolbar();
    }

    public final String getWindowName() {
        return "Key Image Composer";
    }


    /**
     * seriesInfoPanel is only created here, and getToolsTitle and applyEnabled dereference it, so
     * they need this to have run. viewerPanel must already exist with a first series view, because
     * the info panel's initializer reads it.
     */
    public final Component createCenterComponent() {
        seriesPanel = new JPanel();
        seriesPanel.setLayout(new BorderLayout());

        seriesInfoPanel = new SeriesInfoPanel();

        seriesPanel.add(BorderLayout.NORTH, seriesInfoPanel);
        seriesPanel.add(BorderLayout.CENTER, viewerPanel);

        return seriesPanel;
    }

    public final String getIconPath() {
        return "/Viewer/Gui/Icons/key-image-frame-icon.png";
    }

    public final ImageToolMenu createViewArea() {
        return new ViewerToolBar(this, "Key Image Tools");
    }


    /**
     * Sets the inherited composer field that getComposer and getComposerPanel read back.
     */
    public final void initialize() {
        composer = new KeyImageManager(this);
    }


    public final KeyImageManager getComposer() {
        return (KeyImageManager) composer;
    }


    /**
     * The tools title is whatever text is currently in the description field, so it changes as the
     * user edits.
     */
    public final String getToolsTitle() {
        return seriesInfoPanel.getDescription();
    }


    /**
     * This frame only ever works with series view 0 of the viewer panel.
     */
    public final SeriesView getViewerPanel() {
        return viewerPanel.getSeriesView(0);
    }


    /**
     * The info panel follows the frame's enabled state: enabling refills its values from the shown
     * series, and disabling blanks them.
     */
    public final void applyEnabled(final boolean enabled) {
        super.applyEnabled(enabled);

        seriesInfoPanel.setInfoEnabled(enabled);
    }


    /**
     * Returns NO_QUESTIONS when no dialog is needed, QUESTIONS_OK after a send or a discard, and
     * QUESTIONS_CANCEL when the user cancels or the dialog returns any other value.
     */
    public final QuestionResult createSendPrompt(final ViewerWindow hub,
                                                 final List thumbnails,
                                                 final String messageText) {
        ImageSeries keySeries = getComposer().keyImageSeries;

        // With no key images there is nothing unsent, so no dialog is shown.
        if (keySeries.isEmpty()) {
            return QuestionResult.NO_QUESTIONS;
        }

        // The patient ID is read from the header of the series shown in the viewer.
        DatasetSeries shownSeries = viewerPanel.getSeriesView(0).getSelectedView()
                .getDisplayState().getSeriesOrEmpty();
        String patientId = shownSeries.getSeriesHeader().getPatientId();

        // If containsPatientIdIn finds the shown patient among the given thumbnails, no question
        // is asked.
        if (containsPatientIdIn(hub, thumbnails, patientId)) {
            return QuestionResult.NO_QUESTIONS;
        }

        // The dialog is only reached when containsPatientId finds the shown patient in the hub.
        boolean isValid = containsPatientId(hub, patientId);

        if (!isValid) {
            return QuestionResult.NO_QUESTIONS;
        }

        // Example: a last send location of "Send To RIS" gives the label "RIS". Any other text
        // leaves the label empty, and then OK sends to neither destination.
        String lastLocationLabel = "";

        if (getComposer().getLastSendLocation().equals("Send To PACS")) {
            lastLocationLabel = KeyImageDestination.PACS.label;
        }

        if (getComposer().getLastSendLocation().equals("Send To RIS")) {
            lastLocationLabel = KeyImageDestination.RIS.label;
        }

        int choice = showUnsentDialog("Key Images", lastLocationLabel, messageText);

        // OK sends to the destination that the label names.
        if (choice == JOptionPane.OK_OPTION) {
            if (lastLocationLabel.equals(KeyImageDestination.PACS.label)) {
                KeyImageActions.sendKeyImagesToPacs(this);
            }
            else if (lastLocationLabel.equals(KeyImageDestination.RIS.label)) {
                KeyImageActions.sendKeyImagesToRis(this);
            }

            return QuestionResult.QUESTIONS_OK;
        }

        else if (choice == JOptionPane.NO_OPTION) {
            // NO throws the key images away instead of sending them.
            getComposer().removeKeyImages(false);

            return QuestionResult.QUESTIONS_OK;
        }
        else if (choice == JOptionPane.CANCEL_OPTION) {
            return QuestionResult.QUESTIONS_CANCEL;
        }
        else {
            // Any other return value is logged and handled like a cancel.
            DebugLog.error("Unknown option " + choice + ", treating as cancel");

            return QuestionResult.QUESTIONS_CANCEL;
        }
    }


    public final boolean isReady() {
        return false;
    }


    /**
     * The key images were sent and removed from the composer: nothing is left unsent, so the
     * composer is put away until new key images are added.
     */
    public final void onKeyImagesSent() {
        setModified(false);
        setVisible(false);
    }


    /**
     * Static accessor that the inner info panel uses to reach the frame's composer field.
     */
    public static FrameController getComposerPanel(final KeyImageComposerFrame frame) {
        return frame.composer;
    }


    /** Shows the patient and series details of the key image series above the viewer. */
    private final class SeriesInfoPanel extends JPanel {
        private static final String PATIENT_NAME_LABEL = "Patient Name :";
        private static final String PATIENT_ID_LABEL = "Patient Id :";
        private static final String SERIES_NUMBER_LABEL = "Series Number :";
        private static final String SERIES_DESCRIPTION_LABEL = "Series Description :";

        /**
         * Upper bound on the description length, enforced by the constrained text field.
         */
        private static final int MAX_DESCRIPTION_LENGTH = 64;

        private JLabel patientNameLabel;
        private JLabel patientNameValue;

        private JLabel patientIdLabel;
        private JLabel patientIdValue;

        private JLabel seriesNumberLabel;
        private JLabel seriesNumberValue;

        private JLabel seriesDescriptionLabel;
        private JTextField descriptionField;
        {
            // Runs when createCenterComponent builds the panel. It ends with
            // setInfoEnabled(false), which already reads the viewer panel's first series view.
            TitledBorder seriesInfoBorder = new TitledBorder(new EtchedBorder(
                Color.ORANGE, Color.BLACK),
                " Key Image Series ");
            seriesInfoBorder.setTitleColor(Color.BLUE);

            // The 3-pixel empty border sits outside the etched titled border and spaces it from
            // the panel edge.
            EmptyBorder outerSpacingBorder = new EmptyBorder(3, 3, 3, 3);

            setBorder(new CompoundBorder(outerSpacingBorder, seriesInfoBorder));

            setLayout(new ParagraphLayout(5, 5, 10, 5, 10, 5));

            patientNameLabel = new JLabel(PATIENT_NAME_LABEL);
            patientNameLabel.setForeground(Color.BLACK);

            patientNameValue = new JLabel();
            patientNameValue.setForeground(Color.BLUE);

            patientIdLabel = new JLabel(PATIENT_ID_LABEL);
            patientIdLabel.setForeground(Color.BLACK);

            patientIdValue = new JLabel();
            patientIdValue.setForeground(Color.BLUE);

            // Initial text only: setInfoEnabled(false) at the end of this block replaces it with
            // an empty string.
            final String DEFAULT_TEXT = "Default text";

            seriesDescriptionLabel = new JLabel(SERIES_DESCRIPTION_LABEL);
            seriesDescriptionLabel.setForeground(Color.BLACK);

            // Regex character class that rejects any control character (\p{Cntrl}) and a literal
            // backslash.
            final String ILLEGAL_CHARACTERS = "[\\p{Cntrl}\\\\]";

            descriptionField = new ConstrainedTextField(
                DEFAULT_TEXT,
                ILLEGAL_CHARACTERS,
                MAX_DESCRIPTION_LENGTH);

            seriesNumberLabel = new JLabel(SERIES_NUMBER_LABEL);
            seriesNumberLabel.setForeground(Color.BLACK);

            seriesNumberValue = new JLabel();
            seriesNumberValue.setForeground(Color.BLUE);

            // Each caption is added just before its value so the value follows it. The description
            // pair starts a new paragraph, and its field stretches horizontally.
            add(patientNameLabel);
            add(patientNameValue);

            add(patientIdLabel);
            add(patientIdValue);

            add(seriesNumberLabel);
            add(seriesNumberValue);

            add(seriesDescriptionLabel, ParagraphLayout.NEW_PARAGRAPH);
            add(descriptionField, ParagraphLayout.STRETCH_H);

            setInfoEnabled(false);
        }

        /**
         * Only the captions and the text field are enabled or disabled; the value labels are
         * refilled or blanked instead.
         */
        public final void setInfoEnabled(final boolean enabled) {
            patientNameLabel.setEnabled(enabled);
            patientIdLabel.setEnabled(enabled);
            descriptionField.setEnabled(enabled);
            seriesDescriptionLabel.setEnabled(enabled);
            seriesNumberLabel.setEnabled(enabled);

            DatasetSeries srs = viewerPanel.getSeriesView(0).getSelectedView()
                    .getDisplayState().getSeriesOrEmpty();
            String descriptionTextProposal;

            // Values are shown only when enabled and a series is displayed; otherwise all three
            // values and the description are blanked.
            if (enabled && !srs.isEmpty()) {
                SeriesHeader meta = srs
                        .getSeriesHeader();

                // The outer frame's composer supplies the series number text and the proposed
                // description, so initialize must have set it before enabling.
                KeyImageManager composer = (KeyImageManager) getComposerPanel(KeyImageComposerFrame.this);

                patientNameValue.setText(meta.getPatientName());
                patientIdValue.setText(meta.getPatientId());
                seriesNumberValue.setText(composer.getSeriesNumberText());

                descriptionTextProposal = composer.getSeriesDescription();
            }
            else {
                patientNameValue.setText("");
                patientIdValue.setText("");
                seriesNumberValue.setText("");

                descriptionTextProposal = "";
            }

            // Overwrites anything the user typed each time the enabled state is applied.
            descriptionField.setText(descriptionTextProposal);
        }


        public final String getDescription() {
            return descriptionField.getText();
        }
    }
}
