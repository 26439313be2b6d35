package MelvaVo;

import SoldeRo.Gui.CdPatientLoadPane;
import SoldeRo.Gui.DicomDirSearchSession;

import java.awt.EventQueue;
import java.util.Collections;

/**
 * The CD viewer mode (-cdviewer -dicomdir:<DICOMDIR>): studies come from the DICOMDIR of the CD,
 * with no PACS login and no licence check; the session is read only.
 */
public final class CdViewerMode extends ViewerMode
{
    private static final String CD_VIEWER_USER = "cdviewer";

    /** Source type of the CD. */
    public static final DisplayName CD_SOURCE = new DisplayName("CD");

    /**
     * The site settings (control file) of this mode, shipped with the viewer.
     */
    private static final String SITE_SETTINGS = "/MelvaVo/cdviewer.cfg";

    public CdViewerMode(ArgumentParser context)
    {
        super(context);
    }

    public final void configure(ViewerSession session, boolean populate)
    {
        // No server session: like the standalone mode, a blank session id, no user loading.
        session.username = context.userName;
        // The site settings come from the cdviewer.cfg resource shipped inside the viewer.
        StandaloneViewer.setLocalHostName(session, CD_VIEWER_USER, CdViewerMode.class.getResource(SITE_SETTINGS));
        // The DICOMDIR is the only search source, and the list of extra sources is empty.
        session.setSearchSession(new DicomDirSearchSession(session.username, context.dicomDir), Collections.EMPTY_LIST);
        // The user is built locally from the name alone, without loading it from a server.
        session.applyUser(UserLoader.createBasicUser(session.username));
    }

    public final boolean requiresLogin()
    {
        return false;
    }

    /**
     * The CD holds everything this mode shows, so no login is ever needed.
     */
    public final boolean hasAccess()
    {
        return false;
    }

    public final boolean isReadOnly()
    {
        return true;
    }

    public final ConfigApplier createSearcher(ArgumentParser context)
    {
        return new ConfigApplier()
        {
            public void applyTo(final ViewerSession session)
            {
                DebugLog.trace("CD viewer: studies of " + CdViewerMode.this.context.dicomDir);
                // The CD's study list is the search window of this session; opened series go to
                // the current viewer window.
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        CdPatientLoadPane studies = new CdPatientLoadPane(new PatientSearchMenuExtender(session.workspace), session.searchSession,
                                new SeriesLoader(session, LoadRequestResolver.createLoader(session), null, false), false);
                        // The pane is installed before populate fills it, and the workspace is
                        // reset last.
                        session.workspace.setContentPane(studies);
                        studies.populate();
                        session.workspace.reset();
                    }
                });
            }
        };
    }

    public final ColorScheme createSession()
    {
        return new ColorScheme(context.baseUrl, context.userName, false, true);
    }

    public final void configureWith(ViewerSession session, UrlEntry source)
    {
    }

    /**
     * The CD: its series are located in its DICOMDIR, e.g. for the DICOM export of its studies.
     */
    public final DataSource getDataSource(ViewerSession session)
    {
        return new AbstractSeriesEntry(CD_SOURCE, context.dicomDir.getPath(), "CD", new PacsSeriesSearcher(session))
        {
            // Equality is by identity, so two entries for the same DICOMDIR path are still
            // distinct.
            public boolean equals(Object other)
            {
                return this == other;
            }

            // This matches identity equality, as the equals/hashCode contract requires.
            public int hashCode()
            {
                return System.identityHashCode(this);
            }
        };
    }
}
