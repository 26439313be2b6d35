/*
 * Dialog for creating or editing a teaching collection and sending it to the PACS server. On OK, a
 * copy of the current collection is filled from the details panel and the cases pane, then handed
 * to a SaveCollectionWorker run under a cancellable progress controller. The worker calls back
 * into populateCollection on success and showSendError on failure. casesPane and collectionPanel
 * are package visible so the access policy and the worker's callbacks can reach them.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class TeachingCollectionDialog extends AbstractTeachingCollectionDialog implements ActionListener
{
    CollectionCasesPane casesPane;
    TeachingCollectionPanel collectionPanel;

    private ViewerSession session;

    private AccessLevelChangeConfirm accessConfirm;

    private boolean newCollection;

    public TeachingCollectionDialog(Frame frame, EditorSettings callback, TeachingCollection collection)
    {
        super(frame, collection, callback);
        this.session = callback.session;
        
        // createContentPanel and createCollectionPanel hand accessConfirm to the components they
        // build, so it has to be set before they run.
        this.accessConfirm = new CollectionAccessPolicy(this);
        layoutDialog(frame);

        setSize(900, 550);
        GuiUtilities.centerWindowOnParent(frame, this);
    }

    public TeachingCollectionDialog(Frame frame, EditorSettings callback)
    {
        this(frame, callback, (TeachingCollection)null);
    }

    public final void setCollection(TeachingCollection collection)
    {
    	this.collection = collection;

        // A null collection means create mode: a fresh collection with temporary id 0 and an empty
        // case list is made, and newCollection switches the title and the details panel to their
        // create variants.
        this.newCollection = (this.collection == null);
        if (this.newCollection) {
        	this.collection = new TeachingCollection();
            this.collection.setTemporaryId(0);
            this.collection.setCases(new ArrayList());
        }

        // keep the title up to date
        setTitle(dialogTitle());
    }

    public final String getButtonLabel()
    {
        return "Send to PACS";
    }

    public final JPanel createContentPanel()
    {
        final JPanel panel = new JPanel(new BorderLayout());
        final JComponent detailsPanel = createDetailsPanel();
        // The pane starts from the collection's own case list; edits made there reach a collection
        // only when populateCollection copies getAllCases back.
        casesPane = new CollectionCasesPane(callback, collection.getCases(), accessConfirm);

        panel.add("North", detailsPanel);
        panel.add("Center", casesPane);

        return panel;
    }

    private JComponent createDetailsPanel()
    {
        final JComponent panel = new JPanel(new BorderLayout());
        final JPanel headerPanel = createHeaderPanel();
        // Kept in the field so populateCollection and the access policy can later read the chosen
        // description and levels.
        collectionPanel = createCollectionPanel();

        panel.add(headerPanel, "North");
        panel.add(collectionPanel, BorderLayout.CENTER);

        return panel;
    }

    private JPanel createHeaderPanel()
    {
        final JLabel titleLabel = new JLabel(dialogTitle(), IconLoader.loadIcon("collection.png"), JLabel.CENTER);
        titleLabel.setFont(new Font("Default", Font.BOLD, 20));
        titleLabel.setAlignmentX(0.0f);

        final JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        headerPanel.add(titleLabel, BorderLayout.WEST);

        return headerPanel;
    }

    private TeachingCollectionPanel createCollectionPanel()
    {
        final TeachingCollectionPanel collectionPanel;
        // A new collection's panel receives only the collection id, while an existing collection
        // is passed whole.
        if (newCollection) {
            collectionPanel =
                    new TeachingCollectionPanel("New Collection Details", collection.getCollectionId(),
                            session.username, accessConfirm);
        } else {
            collectionPanel =
                    new TeachingCollectionPanel("Collection Details", collection, session.username, accessConfirm);
        }
        return collectionPanel;
    }

    private String dialogTitle()
    {
        if (newCollection) {
            return "Create Teaching Collection";
        }
        return "Edit Teaching Collection";
    }

    public final void ok()
    {
        saveCollection();
    }

    /**
     * Overwrites the description, access level and cases with the panels' current values and
     * stamps the collection with the session user and the current time.
     */
    void populateCollection(TeachingCollection collection)
    {
        collection.setDescription(collectionPanel.getDescription());
        collection.setAccessLevel(collectionPanel.getAccessLevel());
        collection.setLastModifiedBy(session.username);
        collection.setLastModifiedOn(new Date());
        collection.setCases(casesPane.getAllCases());
    }

    private void saveCollection()
    {
        try {
            // The submitted collection is a copy filled from the panels; the dialog's own
            // collection is filled only in SaveCollectionWorker.handleSuccess.
            final TeachingCollection copy = new TeachingCollection(collection);
            populateCollection(copy);
            final SaveCollectionWorker worker = new SaveCollectionWorker(this, session, copy);

            final WorkerController wc =
                    WorkerControllerUtilities.createCancellableController(worker, this, IconLoader.loadIcon("connect-to-server.png"),
                            "Searching Teaching Files");
            wc.start();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    void showSendError(String description, Throwable t)
    {
        // The detailed description is logged with the throwable, while the user sees only a fixed
        // generic message.
        DebugLog.exception(description, t);
        MultiMonitorOptionDialog.showConfirmDialog(this, "Error sending teaching collection to PACS server",
                "Error sending teaching collection", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    // rethrows the given throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked exception escape undeclared; the RuntimeException
        // return type lets callers write throw rethrow(t), and nothing is ever returned.
        throw (T) thrown;
    }
}
