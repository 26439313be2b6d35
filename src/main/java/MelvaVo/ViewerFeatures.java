/*
 * Builds the list of viewer features for a site and logs which of them are switched on. The
 * constructor takes a fresh set of features from getAllFeatures and stores it in an unmodifiable
 * list, which it also exposes as configuration. logEnabledFeatures walks that list in order and
 * writes one trace line naming each active feature.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The features (view actions) of a site's viewer. Every feature takes part in every frame (its
 * component decides what it contributes there); isActive tells whether it is switched on.
 */
public final class ViewerFeatures
{
    /** The features of this site, in the order their components are made. */
    public final List features;

    /** The same features, as given to each frame's contributor list. */
    public final Collection configuration;

    public ViewerFeatures(Hashtable sitePreferences, boolean loadUserEnabled, boolean sameWaveletHostForStreaming,
                          boolean streamingEnabled, boolean waveletAutoLoadPrefetch, Collection waveletViewers)
    {
        // Copying the array into an ArrayList before wrapping it keeps the list from being changed
        // through this field; getAllFeatures makes new instances on each call, so every
        // ViewerFeatures gets its own feature objects.
        this.features = Collections.unmodifiableList(new ArrayList(Arrays.asList(getAllFeatures())));
        // The same list object, not a copy, so features and configuration always hold the same
        // features in the same order.
        this.configuration = features;
    }

    /**
     * A new instance of every feature of the viewer.
     */
    public static ViewAction[] getAllFeatures()
    {
        // One ModelKey instance is both an entry of the array and the argument of
        // TeachingFileEditAction, so the edit action shares the object listed as a feature.
        final ModelKey teachingFiles = new ModelKey();
        return new ViewAction[] {
            teachingFiles,
            new TeachingFileEditAction(teachingFiles),
            new DicomPrintPlugin(),
            new AdvancedLayoutPlugin(),
            new ViewReportsFeature(),
            new MeasurementToolSet(),
            new StudyViewedStatus(),
            new DicomFeatureProvider(),
            new OrthogonalMprType(),
            new RemoteSourceType(),
            new ThumbnailViewAction(),
            new KeyImageCreationTool(),
            new MultiUserPolicy(),
            new LocalImportFeature(),
            new DicomExportFeature(),
            new SavePresentationStatesTool(),
            new AnnotationsTool(),
            new PresentationStateFeature(),
            new DsaAlgorithm(),
            new ThreeDViewType(),
            new StoreScuFeature(),
            new AquariusNetViewerPlugin(),
            new MedViewFactory(),
            new TraumaCadPlugin(),
            new ActionFactory("OrthoView") {
                // Each anonymous factory builds its own launcher for the given application path
                // and viewer window.
                public ExternalViewerLauncher createCommand(ApplicationPathPreference path, ViewerWindow viewer) {
                    return new OrthoViewExporter(path, viewer);
                }

                public String getName() {
                    return "OrthoView";
                }
            },
            new ActionFactory("Visage") {
                public ExternalViewerLauncher createCommand(ApplicationPathPreference path, ViewerWindow viewer) {
                    return new VisageLauncher(path, viewer);
                }

                public String getName() {
                    // The name returned here can differ from the string passed to the constructor:
                    // "Visage" is built, but "Visage CS" is what logging shows.
                    return "Visage CS";
                }
            },
            new ActionFactory("Voxar3D") {
                public ExternalViewerLauncher createCommand(ApplicationPathPreference path, ViewerWindow viewer) {
                    return new Voxar3DLauncher(path, viewer);
                }

                public String getName() {
                    return "Voxar 3D";
                }
            },
            new PromedicusIntegration(),
        };
    }

    /**
     * Logs which features are switched on for the user.
     */
    public void logEnabledFeatures(String username)
    {
        // For user u1 with two active features the line reads "Features enabled for u1: A B"; with
        // none active it ends at the colon.
        final StringBuffer buffer = new StringBuffer("Features enabled for ").append(username).append(':');
        for (Iterator i = features.iterator(); i.hasNext(); ) {
            final ViewAction feature = (ViewAction) i.next();
            if (feature.isActive()) {
                // Entries appear in list order under their getName value.
                buffer.append(' ').append(feature.getName());
            }
        }
        DebugLog.trace(buffer.toString());
    }
}
