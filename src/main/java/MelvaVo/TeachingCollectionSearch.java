package MelvaVo;

import DataModels.ModelProperty;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * The pane for performing teaching collection searches.
 * <p>
 * The collections found are shown in the master table and their teaching cases in the detail table.
 */
public final class TeachingCollectionSearch extends TeachingFileSearchPane 
{
    
    /** The model properties used to display the collection table columns. */
    public static final ModelProperty[] collectionProperties =
    {
        // note: this determines the order of the collection columns.
        TeachingCollection.Property.CollectionId,
        TeachingCollection.Property.Description,
        TeachingCollection.Property.LastModifiedBy,
        TeachingCollection.Property.LastModifiedOn,
        TeachingCollection.Property.CreatedBy,
        TeachingCollection.Property.CreatedOn
    };
    
    /** The model properties used to display the collection's teaching case table columns. */    
    private static final ModelProperty[] caseProperties = TeachingCaseSearchPanel.TEACHING_CASE_PROPERTIES;   
    
    /** Display only those collections that the user has specific access to. */
    private boolean useAccessLevels;
    
    /**
     * Create a teaching collection search pane not in "manage cases" mode. 
     */    
    public TeachingCollectionSearch(Window parent, EditorSettings settings) 
    {
        // Passing null cases and false means no case set is managed and the collection search is
        // not restricted by access levels.
        this(parent, settings, null, false);
    }
    
    /**
     * Create a teaching collection search pane in "manage cases" mode.
     * @param cases a set of the cases currently in the collection being edited.
     */
    public TeachingCollectionSearch(Window parent, EditorSettings settings, Set cases)
    {
        // Manage-cases mode always turns on access-level restriction, so only collections the user
        // has specific access to are listed.
        this(parent, settings, cases, true);
    }    
    
    /**
     * Create a teaching collection search pane.
     * @param useAccessLevels whether the collection search is restricted by access levels.
     */    
    private TeachingCollectionSearch(Window parent, EditorSettings settings, Set cases, boolean useAccessLevels) 
    {
        super(parent,                            // The parent window
              "Teaching Collection Search",      // The context label
              settings,                          // The editor settings object to render
              cases,                             // The cases being managed or null
              "Teaching Collections",            // The master table label
              collectionProperties,              // The master table model properties
              "Teaching Cases",                  // The detail table label
              caseProperties);                   // The detail table model properties 
        // Set after super returns, so anything the superclass constructor calls back into sees
        // useAccessLevels as false.
        this.useAccessLevels = useAccessLevels; 
        // Create and get the viewer-specific teaching file menus
        if(parent instanceof WorkspaceFrame) 
        {
            // Menus, table registration and the selection listener are installed only for an
            // WorkspaceFrame parent; with any other window the pane has no popup menus and
            // case actions are never toggled.
            WorkspaceFrame context = (WorkspaceFrame) parent;
            setMasterPopupMenu(createPopupMenu(context));
            setDetailPopupMenu(buildCaseMenu(context, ModelKey.DETAIL_MENU));
            context.addComponent(ModelKey.TABLE_REGION, getMasterDetailPanel().getMasterTable());
            installSelectionListener(context);
        }
    }

    // the following methods implement the search methods declared in TeachingFileSearchPane ----------------
    
    /** Get the service properties used to construct the search query. */
    public final SearchModelProperty[] getSearchProperties() 
    {
        return teachingFileService.collectionProperties;
    }

    /** Get the service display properties. */
    public final SearchModelProperty[] getDisplayProperties() 
    {
        return teachingFileService.collectionDateProperties;
    }

    /** No search field names are given. */
    public final String[] getSearchFieldNames() 
    {
        // Returning null rather than an empty array; callers must handle the null.
        return null;
    }

    /** Create the viewer-specific context menu for the master table. */
    private static JPopupMenu createPopupMenu(WorkspaceFrame context) 
    {
        JPopupMenu menu = new JPopupMenu("Case menu");
        // A null master popup is installed when the context adds nothing to the menu, so no empty
        // menu is shown.
        return (context.addMenu(ModelKey.ACTIONS_MENU, new MinimalJPopupMenuAdaptor(menu)) ? menu : null);
    }
    
    /** When a collection is selected, show all the collection's teaching cases in the detail table. */
    public final void masterSelectionChange(Collection collections) 
    {
        List cases = getCasesFromCollections(collections);
        getMasterDetailPanel().setDetailTableModel(cases);
    }
    
    /** Combine the teaching cases belonging to the collections into a single list. */
    private static List getCasesFromCollections(Collection collections) 
    {        
        Iterator i = collections.iterator();        
        // A LinkedHashSet drops a case shared by several selected collections while keeping
        // first-seen order, e.g. collections [A,B] and [B,C] give A, B, C.
        Set set = new LinkedHashSet();
        while(i.hasNext()) 
        {
            TeachingCollection collection = (TeachingCollection) i.next();
            List cases = collection.getCases(); 
            for(int t = 0; t < cases.size(); t++) 
            {
                TeachingCase tCase = (TeachingCase) cases.get(t);
                set.add(tCase); // no duplicates
            }
        }
        // An empty selection yields an empty list, which clears the detail table.
        return new ArrayList(set); // convert to a list
    }    
    
    /** Double clicking on the collection has no effect. */
    public final void masterDoubleClick(Collection tCase) 
    {
    }
    
    /** Double click a teaching case to open it. */
    public final void detailDoubleClick(Collection tCase) 
    {
        // Only the first selected case is loaded; the collection passed in is ignored.
        loadCase(getFirstCase(), LoadRequestType.LOAD_IN_CURRENT); // load the first selected teaching case
    }    
    
    /** 
     * In collection mode there is no series selection.
     * @return An empty set.
     */
    public final Collection getSeries() 
    {
        // Teaching collections carry no series selection, so callers always get an empty,
        // immutable set.
        return Collections.EMPTY_SET;
    }    
    
    /**
     * Get the teaching cases selected in the detail table.
     * @see #getFirstCase() 
     */
    public final Collection getSelectedCases() 
    {
        return getMasterDetailPanel().getDetailSelections(); // a collection of TeachingCase objects
    }    
    
    /**
     * Remove the given teaching cases from the collections in the collection table.
     */
    public final void warnIfNoSeries(Collection cases) 
    {
        // Remove the given teaching cases from the collection table
        List collections = getMasterDetailPanel().getMasterRows();
        // Cases are removed from every collection row, not just the selected ones, and the table
        // is then told its model changed so the rows repaint.
        for(Iterator i = collections.iterator(); i.hasNext(); ) 
        {
            TeachingCollection collection = (TeachingCollection) i.next();
            collection.removeCases(cases);
        }
        getMasterDetailPanel().masterTableModelChanged();
    }
    
    /** Perform the collection search described by the criteria in the <code>match</code> object. */
    public final void performSearch(Match match) 
    {
        try 
        {
            // Tables are cleared before the worker starts so stale results are not shown while the
            // search runs.
            clearTables();
            SearchWorker searchWorker = new SearchWorker(this, ((BasePreference) teachingFileService).session, match);
            WorkerController controller = WorkerControllerUtilities.createCancellableController(searchWorker, mParentWindow,
                    IconLoader.loadIcon("connect-to-server.png"), "Searching Teaching Files");
            controller.start();
        }
        catch(Throwable t)
        {
            // Any failure, checked or not, is rethrown unchanged without wrapping or a throws
            // clause.
            throw sneakyThrow(t);
        }
    }
    
    /** The type of search performed by this pane. */
    public final TeachingFileSearchType getSearchCriteria() 
    {
        return TeachingFileSearchType.COLLECTION_SEARCH;
    }    
    
    /**
     * Install a table selection listener that enables the case actions when exactly one
     * teaching case is selected in the detail table.
     */    
    private void installSelectionListener(WorkspaceFrame context) 
    {
        tableSelectionListener = new EventListener() 
        {
            public final void eventReceived(EventObject event) 
            {
                JTable table = (JTable) event.getSource(); // the table that received a selection change event
                if(table == getMasterDetailPanel().getDetailTable()) 
                { // the selection changed in the detail table
                    // change the enabled state of the case menu based on the table selection
                    boolean enabled = (getMasterDetailPanel().getDetailSelections().size() == 1);
                    setCaseMenuEnabled(enabled);
                }
            }
        }; 
        Class eventClass;
        // The event class is looked up by name once and cached in a static field shared by all
        // panes.
        if(tableSelectionEventClass == null)
            eventClass = tableSelectionEventClass = loadClass("GuiUtilities.Table.TableSelectionEvent");
        else
            eventClass = tableSelectionEventClass;
        context.addEventListener(eventClass, tableSelectionListener);
    }    
    private EventListener tableSelectionListener;
    public static Class tableSelectionEventClass;              

    /** Whether the given pane restricts its collection search by access levels. */
    public static boolean isUseAccessLevels(TeachingCollectionSearch search)
    {
        return search.useAccessLevels;
    }

    /** Show an error message on the given pane. */
    public static void showErrorIn(TeachingCollectionSearch search, String message, String title, Throwable e)
    {
        search.showError(message, title, e);
    }

    /** Load a class by name, failing with a {@link NoClassDefFoundError} if it does not exist. */
    public static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // A missing event class is reported as NoClassDefFoundError with the lookup failure as
            // its cause.
            throw sneakyThrow(new NoClassDefFoundError().initCause(e));
        }
    }

    /** Rethrow the given throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the compiler treats any Throwable as unchecked here;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
