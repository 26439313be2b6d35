/*
 * Restarts the DICOM service as a background worker and shows the outcome in a status label and
 * restart button. The call records the status sequence number and calls pingService, which must
 * return true. It then polls until the sequence number changes. The handle methods set label text,
 * icon and button state for each outcome.
 */
package MelvaVo;

import GuiUtilities.Worker.Worker;

import java.io.IOException;
import java.net.ProtocolException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public final class ServiceRestarter implements Worker {
    /**
     * With the 500 ms sleep between polls, this allows roughly forty status reads before
     * waitForRestart gives up.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    public static final String RUNNING_MESSAGE = "The service is running.";
    public static final String STOPPED_MESSAGE = "The service is stopped.";
    public static final String NOT_INSTALLED_MESSAGE = "The service is not installed.";
    public static final String UNKNOWN_MESSAGE = "The service status unknown.";

    public static final ImageIcon redIcon = IconLoader.getScaledIcon("redcircle.gif", 16, 16);
    public static final ImageIcon greenIcon = IconLoader.getScaledIcon("greencircle.gif", 16, 16);
    public static final ImageIcon blackIcon = IconLoader.getScaledIcon("blackcircle.gif", 16, 16);

    private JLabel statusLabel;
    private JButton restartButton;

    public ServiceRestarter(JLabel statusLabel, JButton restartButton) {
        this.statusLabel = statusLabel;
        this.restartButton = restartButton;
    }

    public final Object call() throws Exception {
        long sequence;
        // Read before the ping so that later readings can be compared with it; an IOException here
        // is not caught and fails the call.
        sequence = DicomServiceClient.getStatusSequenceNumber();
        if (!DicomServiceClient.pingService()) {
            throw new RestartException("Could not send restart command");
        }
        if (!waitForRestart(sequence)) {
            throw new RestartException("Timeout waiting for service to re-apear after restart.");
        }
        return null;
    }

    private static boolean waitForRestart(long originalSeq) {
        long start;
        start = System.currentTimeMillis();
        while (true) {
            try {
                if (DicomServiceClient.getStatusSequenceNumber() != originalSeq) {
                    return true;
                }
            } catch (IOException e) {
                // service not yet up
            }
            // This is checked only after an unchanged or failed read, so a change seen at exactly
            // 20 s still counts as success.
            if (System.currentTimeMillis() - start > TIMEOUT_MILLIS) {
                return false;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void handleCancel() {
        statusLabel.setText(UNKNOWN_MESSAGE);
        statusLabel.setIcon(greenIcon);
        restartButton.setEnabled(true);
    }

    public final void handleSuccess(Object result) {
        statusLabel.setText(RUNNING_MESSAGE);
        restartButton.setEnabled(true);
    }

    /**
     * RestartException is an IOException but not a ProtocolException, so restart failures and
     * timeouts take the stopped branch; the button is disabled either way.
     */
    public final void handleException(Exception ex) {
        if (ex instanceof ProtocolException) {
            statusLabel.setText(UNKNOWN_MESSAGE);
            statusLabel.setIcon(blackIcon);
        } else {
            statusLabel.setText(STOPPED_MESSAGE);
            statusLabel.setIcon(redIcon);
        }
        restartButton.setEnabled(false);
    }
}
