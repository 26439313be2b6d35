package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The start in the CD viewer mode needs no login server: the mode gives the session a local user
 * and no server session, and the site settings come from the ones shipped with the viewer.
 */
public class CdViewerSessionTest
{
    @Test
    public void cdViewerSessionStartsWithoutALoginServer() throws Exception
    {
        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:/media/cdrom/DICOMDIR" });
        ViewerSession session = new ViewerSession(parser.baseUrl);
        ViewerMode.createMode(parser).configure(session, false);
        assertEquals(ResponseCode.OK, session.loadUserInfo());
        assertEquals("cdviewer", session.user.getUsername());
        SiteDefaultsLoader.loadSiteDefaults(session);
        assertNotNull(session.controlFile);
        assertNotNull(session.searchSession.getSiteConfiguration());
    }
}
