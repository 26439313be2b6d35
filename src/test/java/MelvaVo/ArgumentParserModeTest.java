package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The command line decides the mode the viewer starts in (ViewerMode.createMode). Without a
 * licence: -cdviewer gives the CD viewer (no login server, base URL file:), anything else the
 * login-server mode.
 */
public class ArgumentParserModeTest
{
    @Test
    public void cdViewerArgumentsPickTheCdViewerMode() throws Exception
    {
        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:/media/cdrom/DICOMDIR" });
        assertTrue(ViewerMode.createMode(parser) instanceof CdViewerMode);
        // The CD viewer mode gives a file: base URL even though no -baseURL was passed.
        assertEquals("file", parser.baseUrl.getProtocol());
    }

    @Test
    public void unlicensedStartWithABaseUrlPicksTheLoginMode() throws Exception
    {
        ArgumentParser parser = new ArgumentParser(new String[] { "-baseURL:http://127.0.0.1:8080/", "-user:alice" });
        // Without -cdviewer or a licence, a given user still has to log in.
        assertTrue(ViewerMode.createMode(parser) instanceof ServerConfigurer);
        assertTrue(parser.needsLogin());
    }
}
