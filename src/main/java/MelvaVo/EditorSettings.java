/*
 * Teaching file viewer settings. At construction it asks the teaching file server for its search
 * capabilities and filters the case and collection attributes and the type-to-operator map down to
 * String, Date and List types. It then fetches keyword matches and registers a listener for
 * multi-case load requests. It also keeps search criteria in preference nodes and owns the
 * teaching file viewer window, creating it on demand. A failed capability call leaves empty
 * arrays, lists and maps instead of nulls.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.PreferenceUtilities;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.teachingfile.TeachingFileServices;
import com.syrobex.teachingfile.TeachingFileServices2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;

public final class EditorSettings extends WindowFramePreferences implements ViewingFrameProvider {
    /**
     * Fully qualified names of String, Date and List, filled by the static block. SUPPORTED_TYPES
     * holds the same names as a set for lookup.
     */
    private static final String[] TYPE_NAMES;
    private static final Set SUPPORTED_TYPES;
    /**
     * Anatomy options used when the server lacks protocol 2 and sends no anatomy list. The
     * pathology list is then empty.
     */
    private static final List DEFAULT_ANATOMY_OPTIONS;
    /**
     * The four property arrays hold non-date and date attributes for case and collection searches,
     * built by applySearchCapabilities. They stay null if the server answers with null
     * capabilities.
     */
    public SearchModelProperty[] caseProperties;
    public SearchModelProperty[] caseDateProperties;
    public SearchModelProperty[] collectionProperties;
    public SearchModelProperty[] collectionDateProperties;
    public KeywordMatches keywordMatches;
    /**
     * Type name mapped to an Operator array, built by buildOperatorMap.
     */
    public Map typeOperatorMap;
    /**
     * Null until loadServerCapabilities sets them.
     */
    private List anatomyOptions;
    private List pathologyOptions;
    /**
     * Set by the capability task through setSupportsProtocol2 and read by the keyword task.
     */
    public boolean supportsProtocol2;
    /**
     * The teaching file viewer window, created lazily by getViewingFrame and replaced by
     * attachWindow.
     */
    public ViewerWindow viewerWindow;
    private EventListener listener;
    /**
     * Class caches filled lazily through loadClass; each use checks for null first.
     */
    public static Class stringClass;
    public static Class dateClass;
    public static Class listClass;
    public static Class loadRequestClass;

    public EditorSettings(final ViewerSession viewerSession) {
        super(viewerSession, viewerSession.preferenceStore.getNode("/TeachingFile/Viewer"));
        this.anatomyOptions = null;
        this.pathologyOptions = null;
        this.viewerWindow = null;
        // Capabilities must load before keyword matches, because loadKeywordMatches calls
        // findKeywordMatches only when protocol 2 support has been detected.
        this.loadServerCapabilities();
        this.loadKeywordMatches();
        this.registerEventListener();
    }

    /**
     * Only TeachingFileLoadRequest events with multiCase set are handled; all others are ignored.
     */
    private void registerEventListener() {
        this.listener = new EventListener() {
            public final void eventReceived(final EventObject o) {
                final TeachingFileLoadRequest loadRequest;
                // The cast relies on the listener being registered only for
                // TeachingFileLoadRequest below. Single-case requests return here untouched.
                if (!(loadRequest = (TeachingFileLoadRequest)o).multiCase) {
                    return;
                }
                // The chosen window's content is cast to DisplaySettings, so a window of another
                // kind would throw ClassCastException here.
                final DisplaySettings displaySettings = (DisplaySettings)SeriesLocator.selectByLoadType(EditorSettings.this, ((LoadRequestEvent)loadRequest).requestType).content;
                displaySettings.handleLoadRequest(loadRequest);
            }
        };
        // Resolves the TeachingFileLoadRequest class once through the cached loadRequestClass.
        this.session.addEventListener((EditorSettings.loadRequestClass == null) ? (EditorSettings.loadRequestClass = loadClass("MelvaVo.TeachingFileLoadRequest")) : EditorSettings.loadRequestClass, this.listener);
    }

    public final void saveFrame() {
        // Does nothing when no window has been made yet. Otherwise the current bounds become the
        // saved frame size that createViewingFrame applies.
        if (this.viewerWindow != null) {
            this.saveFrameSize(this.viewerWindow.getBounds());
        }
    }

    private void loadServerCapabilities() {
        // The task's result comes back from call() below, where both the result and any failure
        // are handled, so its three handlers do nothing.
        final TeachingFileTask teachingFileTask = new TeachingFileTask(this.session) {
            public final Object execute(final TeachingFileServices ex) throws Exception {
                // A TeachingFileServices2 instance marks protocol 2, which yields full server
                // capabilities. Otherwise only search capabilities come back.
                setSupportsProtocol2(EditorSettings.this, ex instanceof TeachingFileServices2);
                if (isSupportsProtocol2(EditorSettings.this)) {
                    return ((TeachingFileServices2)ex).getServerCapabilities();
                }
                return ex.getSearchCapabilities();
            }

            @Override
            public final void handleCancel() {
            }

            @Override
            public final void handleSuccess(final Object o) {
            }

            @Override
            public final void handleException(final Exception ex) {
            }
        };
        try {
            final Object capabilities = teachingFileTask.call();
            // Without protocol 2, the search capabilities are wrapped with DEFAULT_ANATOMY_OPTIONS
            // and an empty pathology list, so both paths go through applyServerCapabilities.
            this.applyServerCapabilities(this.supportsProtocol2 ? (TeachingServerCapabilities)capabilities : new TeachingServerCapabilities(EditorSettings.DEFAULT_ANATOMY_OPTIONS, Collections.EMPTY_LIST, (TeachingSearchCapabilities)capabilities));
        }
        catch (Exception ex) {
            DebugLog.exception("Unable to get TeachingSearchCapabilities from server. Setting empty values for case/collection search attributes and operators", ex);
            // Any failure, including a failed cast above, resets every search field to empty so
            // the getters return empty values rather than null. It also clears protocol 2, so the
            // keyword lookup is skipped.
            this.caseProperties = new SearchModelProperty[0];
            this.collectionProperties = new SearchModelProperty[0];
            this.caseDateProperties = new SearchModelProperty[0];
            this.collectionDateProperties = new SearchModelProperty[0];
            this.typeOperatorMap = new HashMap();
            this.anatomyOptions = Collections.EMPTY_LIST;
            this.pathologyOptions = Collections.EMPTY_LIST;
            this.supportsProtocol2 = false;
            final String message = "Unable to retrieve Teaching File search filters";
            // The user gets a critical protocol notification with advice, while the detailed
            // message carries the exception text.
            ErrorNotifier.getInstance().notifyWithStack(this.session, message + ".  Please contact your PACS administrator.", message + ": " + ex, NotificationSeverity.CRITICAL, NotificationType.PROTOCOL, "IV_14");
        }
    }

    private void loadKeywordMatches() {
        // Empty keyword matches, returned when protocol 2 is missing and kept when the server call
        // fails.
        final KeywordMatches keywordMatches = new KeywordMatches(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        final TeachingFileTask teachingFileTask = new TeachingFileTask(this.session) {
            public final Object execute(final TeachingFileServices ex) throws Exception {
                if (isSupportsProtocol2(EditorSettings.this)) {
                    return ((TeachingFileServices2)ex).findKeywordMatches(null);
                }
                DebugLog.warn("Server does not support TeachingFileProtocol2: will not have list of user/master keywords.");
                return keywordMatches;
            }

            @Override
            public final void handleCancel() {
            }

            @Override
            public final void handleSuccess(final Object o) {
            }

            @Override
            public final void handleException(final Exception ex) {
            }
        };
        try {
            // The task's result is cast to KeywordMatches; a failed cast is caught below like any
            // other failure.
            this.keywordMatches = (KeywordMatches)teachingFileTask.call();
        }
        catch (Exception ex) {
            DebugLog.exception("Unable to get KeywordMatches from server: will not have list of user/master keywords.", ex);
            this.keywordMatches = keywordMatches;
        }
    }

    public final SearchModelProperty[] getCaseProperties() {
        return this.caseProperties;
    }

    public final SearchModelProperty[] getCollectionProperties() {
        return this.collectionProperties;
    }

    public final SearchModelProperty[] getCaseDateProperties() {
        return this.caseDateProperties;
    }

    public final SearchModelProperty[] getCollectionDateProperties() {
        return this.collectionDateProperties;
    }

    public final Map getTypeOperatorMap() {
        return this.typeOperatorMap;
    }

    public final List getAnatomyOptions() {
        // Callers get a read-only view. Collections.unmodifiableList throws NullPointerException
        // if the options were never set.
        return Collections.unmodifiableList(this.anatomyOptions);
    }

    public final List getPathologyOptions() {
        return Collections.unmodifiableList(this.pathologyOptions);
    }

    public final boolean isSupportsProtocol2() {
        return this.supportsProtocol2;
    }

    private void applyServerCapabilities(final TeachingServerCapabilities teachingServerCapabilities) {
        // Null capabilities leave every search field as it was, which is null right after
        // construction.
        if (teachingServerCapabilities == null) {
            return;
        }
        this.anatomyOptions = teachingServerCapabilities.getAnatomyOptions();
        this.pathologyOptions = teachingServerCapabilities.getPathologyOptions();
        // The search capabilities carry the attributes and operators; the anatomy and pathology
        // lists are taken as given.
        this.applySearchCapabilities(teachingServerCapabilities.getSearchCapabilities());
    }

    private void applySearchCapabilities(final TeachingSearchCapabilities teachingSearchCapabilities) {
        if (teachingSearchCapabilities == null) {
            return;
        }
        final List caseAttributes;
        // Each array is the filtered list copied into a typed array of the same size. For example,
        // three surviving non-date case attributes give a three-element caseProperties.
        this.caseProperties = (SearchModelProperty[])(caseAttributes = filterAttributes(teachingSearchCapabilities, TeachingFileSearchType.CASE_SEARCH, false)).toArray(new SearchModelProperty[caseAttributes.size()]);
        final List collectionAttributes;
        this.collectionProperties = (SearchModelProperty[])(collectionAttributes = filterAttributes(teachingSearchCapabilities, TeachingFileSearchType.COLLECTION_SEARCH, false)).toArray(new SearchModelProperty[collectionAttributes.size()]);
        final List caseDateAttributes;
        this.caseDateProperties = (SearchModelProperty[])(caseDateAttributes = filterAttributes(teachingSearchCapabilities, TeachingFileSearchType.CASE_SEARCH, true)).toArray(new SearchModelProperty[caseDateAttributes.size()]);
        final List collectionDateAttributes;
        this.collectionDateProperties = (SearchModelProperty[])(collectionDateAttributes = filterAttributes(teachingSearchCapabilities, TeachingFileSearchType.COLLECTION_SEARCH, true)).toArray(new SearchModelProperty[collectionDateAttributes.size()]);
        // Unsupported types are dropped from the operator map first, then each remaining list of
        // operator names becomes an Operator array.
        this.typeOperatorMap = buildOperatorMap(filterTypeOperatorMap(teachingSearchCapabilities));
    }

    // Keeps only attributes whose type is supported and whose date-ness matches dateOnly.
    private static List filterAttributes(final TeachingSearchCapabilities teachingSearchCapabilities, final TeachingFileSearchType searchScope, final boolean dateOnly) {
        List list;
        if (searchScope == TeachingFileSearchType.CASE_SEARCH) {
            list = teachingSearchCapabilities.getCaseAttributes();
        }
        else {
            list = teachingSearchCapabilities.getCollectionAttributes();
        }
        final List filtered;
        // Works on a copy, so the server's list stays unchanged and entries can be removed while
        // iterating.
        final Iterator iterator = (filtered = new ArrayList(list)).iterator();
        while (iterator.hasNext()) {
            final String type = ((SearchModelProperty)iterator.next()).getType();
            // An attribute is dropped when its being a Date does not match dateOnly. With dateOnly
            // false a java.util.Date attribute is removed; with dateOnly true a java.lang.String
            // one is.
            if (((EditorSettings.dateClass == null) ? (EditorSettings.dateClass = loadClass("java.util.Date")) : EditorSettings.dateClass).getName().equals(type) != dateOnly) {
                iterator.remove();
            }
            else {
                // In the date pass every survivor is Date, which is supported, so only the
                // non-date pass ever warns. For example, a java.lang.Integer attribute is logged
                // and removed there.
                if (EditorSettings.SUPPORTED_TYPES.contains(type)) {
                    continue;
                }
                DebugLog.warn("Removing type '" + type + "' from server-supported " + searchScope.getName() + " search attributes.");
                iterator.remove();
            }
        }
        return filtered;
    }

    private static Map filterTypeOperatorMap(final TeachingSearchCapabilities teachingSearchCapabilities) {
        final Map<Object, Object> map;
        // Copies the server's map so removing keys leaves the original intact.
        final Iterator iterator = (map = new HashMap<Object, Object>(teachingSearchCapabilities.getTypeOperatorMap())).keySet().iterator();
        while (iterator.hasNext()) {
            final String s;
            if (EditorSettings.SUPPORTED_TYPES.contains(s = (String)iterator.next())) {
                continue;
            }
            DebugLog.warn("Removing type '" + s + "' from server-supported type-to-operator map.");
            iterator.remove();
        }
        return map;
    }

    private static Map buildOperatorMap(final Map map) {
        final HashMap hashMap = new HashMap();
        // The keys are taken to be type name strings, as filterTypeOperatorMap left them.
        for (final String s : (Set<String>)map.keySet()) {
            final List list;
            // Each operator name becomes a no-logic Operator in the same order. For example, a key
            // with the list [a, b] maps to a two-element array.
            final Operator[] array = new Operator[(list = (List)map.get(s)).size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = Operator.createNoLogicOperator((String)list.get(i));
            }
            hashMap.put(s, array);
        }
        return hashMap;
    }

    public final List getSearchCriteria(final TeachingFileSearchType searchScope) {
        try {
            // The list is read from the node at the scope's searchPath.
            return PreferenceUtilities.getList(this.getPreferenceNode(searchScope).preferences);
        }
        catch (BackingStoreException ex) {
            DebugLog.exception("Error loading teaching file search criteria preferences", ex);
            // This empty list is immutable, so callers must not add to the result.
            return Collections.EMPTY_LIST;
        }
    }

    public final void saveSearchCriteria(final TeachingFileSearchType searchScope, final List list) {
        // Writing runs on the preference store's async runner. A failure there is only logged, and
        // the caller is never told.
        this.session.preferenceStore.runAsync(new Runnable() {
            public final void run() {
                try {
                    PreferenceUtilities.setList(list, EditorSettings.this.getPreferenceNode(searchScope).preferences);
                }
                catch (BackingStoreException ex) {
                    DebugLog.exception("Error storing teaching file search criteria preferences", ex);
                }
            }
        });
    }

    private PreferenceNode2 getPreferenceNode(final TeachingFileSearchType searchScope) {
        return this.session.preferenceStore.getNode(searchScope.searchPath);
    }

    public final KeywordMatches getKeywordMatches() {
        return this.keywordMatches;
    }

    public final ViewerWindow getViewingFrame() {
        // The window is made on first request and reused afterwards.
        if (this.viewerWindow == null) {
            this.viewerWindow = this.createViewingFrame();
        }
        return this.viewerWindow;
    }

    public final ViewerWindow getPrimaryWindow() {
        return this.getViewingFrame();
    }

    public final ViewerWindow getSecondaryWindow() {
        // Always null: this provider offers no secondary window.
        return null;
    }

    public final void setViewingFrame(final ViewerWindow viewerWindow) {
        this.viewerWindow = viewerWindow;
    }

    public final void attachWindow(final ViewerWindow viewerWindow) {
        // Picks from the session's registered windows the best teaching file viewer, passing
        // viewerWindow to the choice. detachWindow passes null after removal, so the pick comes
        // from the windows that are left.
        this.viewerWindow = (ViewerWindow)WindowRegistry.findBestWindow(this.session.getRegisteredWindows(), ItemKind.TEACHING_FILE_VIEWER, viewerWindow);
    }

    public final void detachWindow(final ViewerWindow viewerWindow) {
        // Removal comes before attachWindow, so the window being closed cannot be picked again.
        this.session.removeWindow(viewerWindow);
        this.attachWindow(null);
    }

    /**
     * DisplaySettings and the window refer to each other, so setViewer must follow the window's
     * construction. The window is built (as the session's viewing frames are) before a loader
     * fills it, and registered with the session before its saved bounds are applied.
     */
    public final ViewerWindow createViewingFrame() {
        final DisplaySettings displaySettings = new DisplaySettings(this);
        final ViewerWindow window = new ViewerWindow(this.session, displaySettings, ItemKind.TEACHING_FILE_VIEWER);
        displaySettings.setViewer(window);
        window.prepareFrame();
        window.setIconPath("/Viewer/Gui/Icons/case-frame-icon.png");
        this.session.addWindow(window);
        // The bounds come from the saved frame size, the value saveFrame writes.
        window.setBounds(this.getFrameSize());
        return window;
    }

    public static TeachingCase getTeachingCase(final ViewerWindow viewerWindow) {
        final ItemKind kind;
        // Only teaching file viewer windows have DisplaySettings content, so any other kind is
        // refused before the cast.
        if ((kind = viewerWindow.appContext) != ItemKind.TEACHING_FILE_VIEWER) {
            throw new IllegalStateException("Cannot obtain the CaseViewerController for a ViewingFrame of type " + kind);
        }
        // Null until a load request has set a case on the window's DisplaySettings.
        return ((DisplaySettings)viewerWindow.content).teachingCase;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause, so
     * the cached lookups need no checked handling.
     */
    private static Class loadClass(final String s) {
        Class<?> forName;
        try {
            forName = Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            final NoClassDefFoundError noClassDefFoundError;
            (noClassDefFoundError = new NoClassDefFoundError()).initCause(ex);
            throw noClassDefFoundError;
        }
        return forName;
    }

    public static boolean setSupportsProtocol2(final EditorSettings settings, final boolean supported) {
        // Returns the value it assigns, which lets the anonymous task set the field of the
        // enclosing instance.
        return settings.supportsProtocol2 = supported;
    }

    public static boolean isSupportsProtocol2(final EditorSettings settings) {
        return settings.supportsProtocol2;
    }

    /**
     * Static bridge to the private getPreferenceNode.
     */
    public static PreferenceNode2 getPreferenceNode(final EditorSettings settings, final TeachingFileSearchType searchScope) {
        return settings.getPreferenceNode(searchScope);
    }

    static {
        // Fills the String, Date and List class caches along the way, so dateClass is already set
        // when filterAttributes first reads it.
        TYPE_NAMES = new String[] { ((EditorSettings.stringClass == null) ? (EditorSettings.stringClass = loadClass("java.lang.String")) : EditorSettings.stringClass).getName(), ((EditorSettings.dateClass == null) ? (EditorSettings.dateClass = loadClass("java.util.Date")) : EditorSettings.dateClass).getName(), ((EditorSettings.listClass == null) ? (EditorSettings.listClass = loadClass("java.util.List")) : EditorSettings.listClass).getName() };
        SUPPORTED_TYPES = new HashSet(Arrays.asList(EditorSettings.TYPE_NAMES));
        DEFAULT_ANATOMY_OPTIONS = Arrays.asList("Head", "Chest", "Arms", "Legs", "Pancreas");
    }
}
