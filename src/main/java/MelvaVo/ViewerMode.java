/*
 * Base for the viewer's startup modes, each built from the parsed launch arguments. Subclasses
 * decide login, searching, session setup and the data source, while the shared methods answer
 * access, licensing and server questions from those arguments. createMode picks the mode: the CD
 * viewer when requested, otherwise the license and the configured sources decide.
 */
package MelvaVo;

import UserXml.XmlUser;

import java.net.URL;
import java.util.Collection;

public abstract class ViewerMode
{
    public final ArgumentParser context;

    public ViewerMode(ArgumentParser context)
    {
        this.context = context;
    }

    public abstract void configure(ViewerSession session, boolean populate);

    public abstract boolean requiresLogin();
    
    public boolean isLicensed()
    {
        return ViewerDataModel.getInstance().enabled;
    }

    public abstract ConfigApplier createSearcher(ArgumentParser context);

    public abstract ColorScheme createSession();

    public abstract void configureWith(ViewerSession session, UrlEntry source);

    public abstract DataSource getDataSource(ViewerSession session);

    public RoamingProfileServiceProvider createOverlay(ViewerSession session)
    {
        return null;
    }

    public boolean hasAccess()
    {
        // Access is refused only when no login is needed and the login flag is not set.
        if (!context.needsLogin() && !context.login) {
            return false;
        }
        return true;
    }

    public boolean hasNoSources()
    {
        // True only when a login is needed and the registry holds no viewers.
        if (context.needsLogin() && ViewerRegistry.getInstance().copyViewers().size() == 0) {
            return true;
        }
        return false;
    }

    public boolean isReadOnly()
    {
        return false;
    }

    public static boolean isServerSet(ArgumentParser context)
    {
        String mrn = context.patientId;
        String accessionNo = context.accessionNum;
        String studyId = context.studyUid;
        // A patient ID together with an accession number, or a study UID, is enough, but a
        // prefetch order always makes this false. For example, a patient ID alone gives false.
        if ((mrn != null && accessionNo != null) || studyId != null) {
            if (!context.prefetchOrder) {
                return true;
            }
        }
        return false;
    }

    public Collection getUserPrivileges(XmlUser user)
    {
        return user.getPrivileges().getPrivilegeList();
    }

    public static ViewerMode createMode(ArgumentParser context)
    {
        if (context.cdViewer) {
            return new CdViewerMode(context);
        }
        boolean licensed = LicenseManager.hasValidLicense();
        // A valid license without datadir.config is a startup error; an unlicensed run never
        // checks for the file.
        if (licensed && !DataDirConfig.configExists())
            throw new IllegalStateException("Valid license found, but datadir.config is missing");

        if (licensed) {
            // A licensed run uses StandaloneSessionHandler when sources exist for the base URL or
            // that URL is http or https, and StandaloneViewer otherwise. An unlicensed run falls
            // through to ServerConfigurer.
            if ((hasSourcesConfigured(context)) || isHttpUrl(context.baseUrl)) {
                return new StandaloneSessionHandler(context, LicenseManager.isEvaluationOrNonSite());
            }
            return new StandaloneViewer(context);
        }
        return new ServerConfigurer(context);
    }

    public static boolean isHttpUrl(URL url)
    {
        if (url == null) {
            return false;
        }
        String protocol = url.getProtocol();
        // The protocol check ignores case, so "HTTPS" also counts; a null URL returns false
        // earlier.
        if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
            return true;
        }
        return false;
    }

    private static boolean hasSourcesConfigured(ArgumentParser context)
    {
        Collection sources = ColorScheme.sourcesFor(context.baseUrl);
        if (sources.isEmpty()) {
            return false;
        }
        return true;
    }
}
