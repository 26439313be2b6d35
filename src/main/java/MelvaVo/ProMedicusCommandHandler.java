package MelvaVo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Hands the orders and actions of a viewer window to the Pro Medicus application of its session,
 * starting the application when needed, and reports what goes wrong to the session.
 */
public class ProMedicusCommandHandler implements CommandHandler
{
    private final ViewerSession session;
    /**
     * Starts empty and is replaced, never changed, so a reader always sees a whole list.
     */
    private List orders = Collections.EMPTY_LIST;

    public ProMedicusCommandHandler(ViewerSession session)
    {
        this.session = session;
    }

    /**
     * Logs the failure and shows it in the session's error list.
     */
    public static void handle(Exception e, ViewerSession session)
    {
        DebugLog.exception("Pro Medicus integration failure", e);
        ErrorNotifier.getInstance().recordError(session, "Pro Medicus: " + e.getMessage());
    }

    /**
     * The orders now loaded; the actions work on them.
     */
    public synchronized void submit(List orderRequests)
    {
        // Keeps a read-only copy, so later changes to the caller's list do not reach the orders.
        this.orders = Collections.unmodifiableList(new ArrayList(orderRequests));
        launch();
    }

    /**
     * An action of the toolbar or menu: Pro Medicus is started for the current orders.
     */
    public void handleAction(ActionEvent e)
    {
        launch();
    }

    private void launch()
    {
        for (Iterator i = session.iterateResults(); i.hasNext(); ) {
            final Object binding = i.next();
            // Only enabled integration bindings are started. Other session results are passed
            // over, and launchIfNeeded decides whether one is already running.
            if (binding instanceof ProMedicusIntegration && ((ProMedicusIntegration) binding).isEnabled()) {
                ((ProMedicusIntegration) binding).launchIfNeeded();
            }
        }
    }
}
