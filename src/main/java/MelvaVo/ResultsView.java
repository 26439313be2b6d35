/*
 * Callback contract for presenting comparison results, status, messages, errors and yes/no
 * confirmations to the user.
 */
package MelvaVo;

import GuiUtilities.Util.StatusMessage;

import java.util.List;

public interface ResultsView {
    void showComparison(List results, List comparators);

    void showStatus(StatusMessage msg);

    void showMessage(String message);

    boolean confirm(String message, String title);

    void showError(String message);

}
