/*
 * A preferences dialog: the tree on the left holds Application and Modality groups whose leaves
 * are form panels, and selecting a leaf shows that panel's card on the right under a path label. A
 * private TreeModel over PreferenceNode objects backs the tree; createTreeModel fills it and
 * registers each panel's component in the card layout under the panel's name, so tree text and
 * card keys agree. Ok saves and closes, Apply saves and stays open, and Cancel asks before
 * discarding modified panes. Auto-save on the preference store is off while the dialog is open and
 * is turned back on in dispose.
 */
package MelvaVo;

import DataModels.UserModels.PrivilegeSet;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class UserPreferencesDialog extends EnhancedDialog implements ActionListener, TreeSelectionListener {

    /**
     * The session's preference store; the panels are built from it and saveToStore writes it out.
     */
    private ModalityToolConfig settings;
    private ViewerSession workspace;

    private JTree tree;
    private JPanel cardPanel;
    private JLabel pathLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JButton applyButton;

    /**
     * Both group nodes are assigned inside createTreeModel; the constructor expands them and
     * buildModalityPath searches the modality node's leaves.
     */
    private PreferenceNode applicationNode;
    private PreferenceNode modalityNode;
    /**
     * dispose can run more than once (Ok disposes through apply, Cancel through closeWithConfirm),
     * so this flag makes auto-save be restored only on the first call.
     */
    private boolean disposed = false;

    public UserPreferencesDialog(ViewerSession workspace) {
        super(workspace.getMainWindow(), workspace.buildTitle("User Preferences"), false);
        this.workspace = workspace;
        settings = workspace.preferenceStore;
        JPanel mainPanel = new JPanel(new BorderLayout(12, 12));
        mainPanel.setBorder(new EtchedBorder());
        setContentPane(mainPanel);

        JPanel navigationPanel = new JPanel(new BorderLayout(6, 6)); // container for path label and card panel
        navigationPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
        pathLabel = new JLabel();
        pathLabel.setHorizontalAlignment(SwingConstants.LEFT);
        navigationPanel.add(pathLabel, BorderLayout.NORTH);
        cardPanel = new JPanel(new CardLayout());
        navigationPanel.add(cardPanel, BorderLayout.CENTER);
        // This must come after cardPanel is created and settings and workspace are set, because
        // addLeaf adds each panel's component to cardPanel and the panels are built from settings
        // and workspace; it also assigns applicationNode and modalityNode used below.
        tree = new JTree(createTreeModel());
        // Group nodes are drawn bold and form panels plain, both with no icon; any other value,
        // such as the hidden root, gets no text.
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            // The fonts are resolved once when the renderer is created, not for each cell.
            private Font plainFont = UIManager.getFont("Tree.font");
            private Font boldFont = plainFont.deriveFont(Font.BOLD);

            public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                String text = null;
                if (value instanceof PreferenceNode) {
                    text = ((PreferenceNode) value).name;
                    setFont(boldFont);
                } else if (value instanceof FormPanel) {
                    text = ((FormPanel) value).getName();
                    setFont(plainFont);
                }
                setText(text == null ? null : new String(text));
                setIcon(null);
                return this;
            }
        });
        tree.setShowsRootHandles(true);
        // The root node has no name, so it is hidden and the two groups show as top-level entries
        // with handles.
        tree.setRootVisible(false);
        mainPanel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), navigationPanel), BorderLayout.CENTER);

        Box bottom = new Box(BoxLayout.X_AXIS);
        bottom.add(Box.createGlue());
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        bottom.add(okButton);
        bottom.add(Box.createHorizontalStrut(6));
        // Pressing Enter triggers Ok, which saves and closes.
        getRootPane().setDefaultButton(okButton);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        bottom.add(cancelButton);
        bottom.add(Box.createHorizontalStrut(6));
        applyButton = new JButton("Apply");
        applyButton.addActionListener(this);
        bottom.add(applyButton);
        bottom.add(Box.createGlue());
        mainPanel.add(bottom, BorderLayout.SOUTH);
        // The listener is registered before the first selection so that selecting row 1 fills the
        // path label and shows the matching card.
        tree.getSelectionModel().addTreeSelectionListener(this);
        tree.expandPath(new TreePath(new Object[]{tree.getModel().getRoot(), applicationNode}));
        // With the root hidden and Application expanded, row 0 is the Application node and row 1
        // is the first entry under it.
        tree.setSelectionRow(1);
        tree.expandPath(new TreePath(new Object[]{tree.getModel().getRoot(), modalityNode}));
        setResizable(true);
        setSize(930, 630);
        GuiUtilities.centerWindowOnParent(workspace.getMainWindow(), this);
        // While auto-save is off, saving happens through saveToStore on Ok or Apply; dispose turns
        // it back on.
        workspace.preferenceStore.setAutoSave(false);
    }

    @Override
    public void dispose() {
        // super.dispose runs on every call, while the auto-save reset below happens only once.
        super.dispose();
        if (!disposed) {
            workspace.preferenceStore.setAutoSave(true);
            disposed = true;
        }
    }

    /**
     * Setting the selection fires valueChanged, which shows the panel; a modality with no panel
     * makes buildModalityPath throw IllegalStateException.
     */
    public final void selectModality(Modality modality) {
        tree.setSelectionPath(new TreePath(buildModalityPath(modality)));
    }

    public final AdvancedLayoutPane getModalityPreference(Modality modality) {
        // The cast below holds because createTreeModel places only UserPreferencesPanel leaves
        // under modalityNode; the panel is selected first so it is on screen when its advanced
        // layout pane is shown.
        TreePath path = new TreePath(buildModalityPath(modality));
        UserPreferencesPanel preferencePanel = (UserPreferencesPanel) path.getLastPathComponent();
        tree.setSelectionPath(path);
        return preferencePanel.showAdvancedLayoutPane();
    }

    @Override
    public void ok() {
        apply(true);
    }

    @Override
    public void cancel() {
        closeWithConfirm();
    }

    /**
     * Returns null when no pane is modified and a fixed warning otherwise, so callers can test the
     * result for null.
     */
    public final String getUnsavedWarning() {
        String message = null;
        if (hasUnsavedChanges()) {
            message = "You have unsaved User Preferences.";
        }
        return message;
    }

    private boolean hasUnsavedChanges() {
        PreferenceTreeModel model = (PreferenceTreeModel) tree.getModel();
        return model.root.hasModifiedPane();
    }

    public final void closeWithConfirm() {
        // Disposes at once when nothing is modified; otherwise only on a Yes answer. Either way
        // nothing is saved here.
        if (!hasUnsavedChanges() || MultiMonitorOptionDialog.showConfirmDialog(UserPreferencesDialog.this, "Discard changes?", "User Preferences", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            dispose();
        }
    }

    /**
     * When closing, the dialog is disposed before saving, so auto-save is already back on when the
     * save is issued. Errors are always logged when closing. On a plain Apply,
     * FlushDisabledException is not logged.
     */
    public final void apply(final boolean closing) {
        if (closing) {
            dispose();
        }
        // The callback only logs failures; refreshOpenWorkspaces runs as soon as saveToStore
        // returns.
        saveToStore(new CallAdapter() {
            @Override
            public final void handleException(Exception exception) {
                if (closing || !(exception instanceof FlushDisabledException)) {
                    DebugLog.exception("Error saving UserPreferences on remote backing store.", exception);
                }
            }
        });
        refreshOpenWorkspaces();
    }

    private void saveToStore(CallListener callback) {
        PreferenceTreeModel model = (PreferenceTreeModel) tree.getModel();
        // The panels are saved through the root node before the store is saved, so what they save
        // is in place when the store is written.
        model.root.saveAll();
        settings.saveToStore(callback);
    }

    /**
     * Reloads the preference store of every viewer session of this dialog's user, since
     * findViewers gets null as its first argument and the username as its second. Then it resizes
     * each window returned by getClosedWindows and fires a ToolEvent carrying this dialog's
     * settings to it.
     */
    public final void refreshOpenWorkspaces() {
        ViewerRegistry viewerRegistry = ViewerRegistry.getInstance();
        List allViewers = viewerRegistry.findViewers(null, workspace.username);
        Iterator workspaceIterator = allViewers.iterator();
        while (workspaceIterator.hasNext()) {
            // This loop variable hides the workspace field for the rest of the loop.
            ViewerSession workspace = (ViewerSession) workspaceIterator.next();
            workspace.preferenceStore.reload();
            Set windows = workspace.getClosedWindows();
            Iterator windowIterator = windows.iterator();
            while (windowIterator.hasNext()) {
                BaseViewerFrame window = (BaseViewerFrame) windowIterator.next();
                window.updateSize();
                window.fireEvent(new ToolEvent(settings));
            }
        }
    }

    // ActionListener interface
    @Override
    public void actionPerformed(ActionEvent event) {
        // Dispatches on which button sent the event; any other source is ignored.
        Object source;
        if ((source = event.getSource()) == okButton) {
            ok();
        } else if (source == cancelButton) {
            cancel();
        } else if (source == applyButton) {
            apply(false);
        }
    }

    // TreeSelectionListener interface
    @Override
    public void valueChanged(TreeSelectionEvent event) {
        TreePath path;
        // Only a selection ending in a form panel changes the display; selecting a group node
        // leaves the current card shown.
        if ((path = event.getPath()) != null) {
            Object selection = path.getLastPathComponent();
            if (selection instanceof FormPanel) {
                Object[] nodes = path.getPath();
                StringBuffer sb = new StringBuffer();
                FormPanel panel = null;
                String name = null;
                String title;
                int lastNode = nodes.length - 1;
                // Starting at 1 skips the hidden root, so the label begins with the group name.
                int i = (tree.isRootVisible()) ? 0 : 1;
                // For a modality leaf the path is root, Modality, panel; with the root skipped the
                // label becomes "Modality: " followed by the panel name, because the separator is
                // added after every element except the last.
                for (; i <= lastNode; i++) {
                    if (nodes[i] instanceof FormPanel) {
                        title = (panel = (FormPanel) nodes[i]).getName();
                    } else if (!(nodes[i] instanceof PreferenceNode)) {
                        continue;
                    } else {
                        title = ((PreferenceNode) nodes[i]).name;
                    }
                    // After the loop, name holds the last node's title, which is the selected
                    // panel's name and so its card key.
                    name = title;
                    if (name != null) {
                        sb.append(new String(name));
                    }
                    if (i != lastNode) {
                        sb.append(": ");
                    }
                }
                pathLabel.setText(sb.toString());
                // panel is set here because the last path element is a FormPanel; the card is then
                // shown under the name addLeaf registered it with.
                panel.showPanel();
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, name);
            }
        }
    }

    public final void resetRootNode() {
        // Acts on the whole tree through its root node, not only on the selected panel.
        PreferenceTreeModel model = (PreferenceTreeModel) tree.getModel();
        model.root.resetAll();
    }

    /**
     * Builds the three-element path root, modalityNode, panel by matching each modality leaf's
     * name against the modality's label, so UNKNOWN matches the panel named Default Settings. The
     * first match is returned, and when none matches an IllegalStateException is thrown.
     */
    private Object[] buildModalityPath(Modality modality) {
        PreferenceTreeModel treeModel = (PreferenceTreeModel) tree.getModel();
        Object[] pathToNode = new Object[3];
        pathToNode[0] = treeModel.root;
        pathToNode[1] = modalityNode;
        String modalityLabel = getModalityLabel(modality);
        for (int i = 0; i < modalityNode.childCount(); i++) {
            Object child = modalityNode.childAt(i);
            if (child instanceof FormPanel) {
                String childLabel = ((FormPanel) child).getName();
                if (childLabel.equals(modalityLabel)) {
                    pathToNode[2] = child;
                    return pathToNode;
                }
            }
        }
        throw new IllegalStateException("could not find path to tree node for modality " + modality);
    }

    /**
     * Builds the Application group from the built-in panels plus any panel offered by a viewer
     * extension, then the Modality group with one panel per preference modality. Each group is
     * attached to the root by addChildren after its leaves are in place.
     */
    private PreferenceTreeModel createTreeModel() {
        PreferenceTreeModel treeModel = new PreferenceTreeModel();
        PreferenceNode root = treeModel.root;
        applicationNode = new PreferenceNode("Application");
        // add ViewLayoutKind
        addLeaf(new ViewLayoutKind(settings), applicationNode);
        // add AppearancePanel
        addLeaf(new AppearancePanel(settings), applicationNode);
        // add viewer settings panel
        addLeaf(new ViewerSettingsPanel(settings, workspace), applicationNode);
        // add local storage panel
        boolean canCacheForever = workspace.user.getPrivileges().getPrivilegeList().contains(PrivilegeSet.LONG_TERM_DISK_CACHING);
        addLeaf(new LocalStoragePanel(settings, canCacheForever), applicationNode);
        // add DICOM settings panel
        addLeaf(new DicomSettingsPanel(workspace, settings), applicationNode);
        // add viewer extension settings panels
        Iterator extensionIter = workspace.getMainWindow().extensions.getContributors().iterator();
        while (extensionIter.hasNext()) {
            ViewerExtension ex = (ViewerExtension) extensionIter.next();
            FormPanel panel = ex.getSettingsPanel();
            // Extensions returning null add no panel.
            if (panel != null) {
                addLeaf(panel, applicationNode);
            }
        }
        addChildren(applicationNode, root);
        // add modalities
        modalityNode = new PreferenceNode("Modality");
        Iterator prefModalIter = Modality.getPreferenceModalities().iterator();
        while (prefModalIter.hasNext()) {
            Modality m = (Modality) prefModalIter.next();
            String label = getModalityLabel(m);
            addLeaf(new UserPreferencesPanel(label, settings, m, workspace), modalityNode);
        }
        addChildren(modalityNode, root);
        return treeModel;
    }

    private static String getModalityLabel(Modality modality) {
        // UNKNOWN is shown as Default Settings and every other modality uses its modality string;
        // this label must equal the panel name for buildModalityPath to find the panel.
        String label = modality.getModalityString();
        if (modality == Modality.UNKNOWN) {
            label = "Default Settings";
        }
        return label;
    }

    private void addChildren(PreferenceNode parent, PreferenceNode grandparent) {
        // Walks the parent's current children: each form panel goes through addLeaf, and nested
        // group nodes are handled recursively with this parent as their grandparent. The parent is
        // then attached under grandparent.
        Enumeration childiter = parent.childElements();
        while (childiter.hasMoreElements()) {
            Object child = childiter.nextElement();
            if (child instanceof FormPanel) {
                addLeaf((FormPanel) child, parent);
            } else if (child instanceof PreferenceNode) {
                addChildren((PreferenceNode) child, parent);
            }
        }
        grandparent.addChild(parent);
    }

    private void addLeaf(FormPanel panel, PreferenceNode node) {
        // The panel's name is both its card key and its tree text, which is how valueChanged finds
        // the card; CardLayout keeps one component per name, so a later panel with an equal name
        // takes over that key.
        String panelName = panel.getName();
        cardPanel.add(panel.getComponent(), panelName);
        node.addPane(panel);
    }

    /**
     * TreeModel adapter over PreferenceNode: group nodes supply children and form panels are
     * leaves, while any other object reports no children and index -1.
     */
    private class PreferenceTreeModel implements TreeModel {

        public PreferenceNode root = new PreferenceNode(null);
        private EventListenerList listeners = new EventListenerList();

        @Override
        public final void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        @Override
        public final void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }

        @Override
        public final Object getChild(Object parent, int index) {
            if (parent instanceof PreferenceNode) {
                return ((PreferenceNode) parent).childAt(index);
            } else {
                return null;
            }
        }

        @Override
        public final int getChildCount(Object parent) {
            if (parent instanceof PreferenceNode) {
                return ((PreferenceNode) parent).childCount();
            } else {
                return 0;
            }
        }

        @Override
        public final int getIndexOfChild(Object parent, Object child) {
            if (parent instanceof PreferenceNode) {
                return ((PreferenceNode) parent).indexOfChild(child);
            } else {
                return -1;
            }
        }

        @Override
        public final Object getRoot() {
            return root;
        }

        @Override
        public final boolean isLeaf(Object node) {
            return node instanceof FormPanel;
        }

        /**
         * Does nothing; node values are never changed through the tree.
         */
        @Override
        public final void valueForPathChanged(TreePath path, Object value) {
        }

        // Event firer methods
        private void fireNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
            // Walks the listener list from the end in type/listener pairs, as EventListenerList
            // stores them, and creates the event only when the first TreeModelListener is found;
            // the other three fire methods follow the same pattern.
            Object[] listeners = this.listeners.getListenerList();
            TreeModelEvent tme = null;
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TreeModelListener.class) {
                    if (tme == null) {
                        tme = new TreeModelEvent(source, path, childIndices, children);
                    }
                    ((TreeModelListener) listeners[i + 1]).treeNodesChanged(tme);
                }
            }
        }

        private void fireNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
            Object[] listeners = this.listeners.getListenerList();
            TreeModelEvent tme = null;
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TreeModelListener.class) {
                    if (tme == null) {
                        tme = new TreeModelEvent(source, path, childIndices, children);
                    }
                    ((TreeModelListener) listeners[i + 1]).treeNodesInserted(tme);
                }
            }
        }

        private void fireNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
            Object[] listeners = this.listeners.getListenerList();
            TreeModelEvent tme = null;
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TreeModelListener.class) {
                    if (tme == null) {
                        tme = new TreeModelEvent(source, path, childIndices, children);
                    }
                    ((TreeModelListener) listeners[i + 1]).treeNodesRemoved(tme);
                }
            }
        }

        private void fireStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
            Object[] listeners = this.listeners.getListenerList();
            TreeModelEvent tme = null;
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TreeModelListener.class) {
                    if (tme == null) {
                        tme = new TreeModelEvent(source, path, childIndices, children);
                    }
                    ((TreeModelListener) listeners[i + 1]).treeStructureChanged(tme);
                }
            }
        }
    }
}
