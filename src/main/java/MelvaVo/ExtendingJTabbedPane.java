package MelvaVo;

import SoldeRo.Gui.PacsSearchSession;
import SoldeRo.Gui.PatientSearchPane;

import javax.swing.JTabbedPane;

/**
 * The workspace's tabbed pane: extensions ask it to add the default (Search) tab of its frame.
 */
public class ExtendingJTabbedPane extends JTabbedPane
{
    private final WorkspaceFrame frame;

    /**
     * The frame's session decides which tabs addDefaultSearchPane adds.
     */
    public ExtendingJTabbedPane(WorkspaceFrame frame)
    {
        this.frame = frame;
    }

    /**
     * Adds the Search tab with its study and series views; a session on a PACS first gets the
     * patient search tool of its search session (which refreshes its last search periodically).
     */
    public void addDefaultSearchPane()
    {
        ViewerSession session = frame.session;
        // Only a session whose search session is a PacsSearchSession gets the Patient Search tab,
        // and it is added before the Search tab, so it comes first.
        if (session.searchSession instanceof PacsSearchSession) {
            addTab("Patient Search", IconLoader.getIcon("patient.png"), new PatientSearchPane(frame, new PatientSearchMenuExtender(frame),
                session.searchSession, new SeriesLoader(session, LoadRequestResolver.createLoader(session), null, false), session.retriever));
        }
        SearchTabBuilder.addSearchTab(frame, this);
    }
}
