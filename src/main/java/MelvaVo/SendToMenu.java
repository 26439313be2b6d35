package MelvaVo;

import DataModels.DataModel;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import SoldeRo.Gui.PatientSearchExtender;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Viewer extension that adds a "Send to" submenu to menus. The submenu is filled with one item per
 * configured DICOM destination each time its parent popup opens. Study and series menus use
 * CanSendPredicate and items that send with a progress dialog. Every other menu type uses
 * ServiceRunningPredicate and items that queue series in the task manager. The static accessors
 * let those helper classes reach this object's private methods.
 */
public final class SendToMenu extends ViewerExtension
{
    public static  final String        SEND_TO_LABEL = "Send to";
    private final  ViewerSession       context;

    public SendToMenu(ViewerSession context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Study and series extras menus get the study/series variant; any other menu type, whatever it
     * is, gets the plain series submenu, and both paths report that they contributed.
     */
    public final boolean contributeMenu(MenuType type, MinimalMenuInterface menu)
    {
        if ((type == PatientSearchExtender.PatientMenuType.DICOM_STUDY_EXTRAS) || (type == PatientSearchExtender.PatientMenuType.DICOM_SERIES_EXTRAS))
            return addStudyOrSeriesMenu(type == PatientSearchExtender.PatientMenuType.DICOM_STUDY_EXTRAS, menu);
        else
            return addSendToMenu(menu);
    }

    /**
     * The submenu is added to the host menu here, before binding, because bindPopupVisibility
     * looks for its enclosing JPopupMenu.
     */
    private static JMenu createSendToMenu(MinimalMenuInterface menu)
    {
        JMenu sendToMenu = new JMenu(SEND_TO_LABEL);
        sendToMenu.setIcon(ToolMenuItem.scaleIcon(IconLoader.load("null.png")));

        menu.addSeparator();
        menu.add(sendToMenu);

        return sendToMenu;
    }

    /**
     * Hooks the enclosing popup so that, each time it is about to show, the predicate is evaluated
     * on the popup event. Its result enables or disables the submenu, and the submenu's items are
     * rebuilt only when it is enabled.
     */
    private void bindPopupVisibility(final JMenu menu, final Predicate predicate, final Transformer transformer)
    {
        // The JPopupMenu Class is resolved once and then cached in jPopupMenuClass.
        JPopupMenu parent = (JPopupMenu) GuiUtilities.getAncestorOfClass(menu, jPopupMenuClass == null ? (jPopupMenuClass = classForName("javax.swing.JPopupMenu")) : jPopupMenuClass);
        parent.addPopupMenuListener(new PopupMenuListener() {
            private final JMenu          targetMenu;
            private final Predicate      visibilityPredicate;
            private final Transformer    itemTransformer;

            {
                targetMenu = menu;
                visibilityPredicate = predicate;
                itemTransformer = transformer;
            }

            public final void popupMenuWillBecomeVisible(PopupMenuEvent event)
            {
                boolean visible = visibilityPredicate.evaluate(event);
                targetMenu.setEnabled(visible);
                if (visible)
                    populateMenuFor(SendToMenu.this, targetMenu.getPopupMenu(), itemTransformer);
            }

            public final void popupMenuCanceled(PopupMenuEvent event)
            {
            }

            public final void popupMenuWillBecomeInvisible(PopupMenuEvent event)
            {
            }
        });
    }

    /**
     * Clears the old items first so repeated openings do not stack duplicates. It then turns each
     * configured destination into a JMenuItem with the transformer, keeping the configuration's
     * order. An empty configuration leaves the submenu empty.
     */
    private static void populateMenu(JPopupMenu menu, Transformer transformer)
    {
        menu.removeAll();
        WorkstationConfig config = WorkstationConfig.getInstance();
        List sources = config.getAeInfos();
        List items = CollectionUtilities.collect(sources, transformer);
        for (Iterator iterator = items.iterator(); iterator.hasNext(); menu.add((JMenuItem) iterator.next()));
    }

    private boolean addSendToMenu(MinimalMenuInterface menu)
    {
        JMenu sendToMenu = createSendToMenu(menu);
        bindPopupVisibility(sendToMenu, new ServiceRunningPredicate(this), new SeriesItemTransformer(this, null));
        return true;
    }

    /**
     * Imports the series named by the event, records them as outgoing series in the IMPORTING
     * state for the destination, and opens the task manager window; the sending continues there.
     */
    private void sendSeries(DicomServerConfig destination, ActionEvent event)
    {
        List series = SeriesImporter.importSeries(event, true, context);
        SeriesSendTask task = new SeriesSendTask(destination, context);
        task.createOutgoingSeries(OutgoingSeries.IMPORTING, series);
        TaskManagerFacade.showWindow();
    }

    /**
     * The returned listener hides the progress dialog in its finally step, whatever the export's
     * outcome.
     */
    private CallListener createFinallyListener(final ExportProgressDialog dialog)
    {
        CallAdapter listener;
        listener = new CallAdapter() {
            public final void handleFinally()
            {
                dialog.hide();
            }
        };
        return listener;
    }

    private boolean addStudyOrSeriesMenu(boolean study, MinimalMenuInterface menu)
    {
        JMenu sendToMenu = createSendToMenu(menu);
        bindPopupVisibility(sendToMenu, new CanSendPredicate(this, study, null), new StudyItemTransformer(this, study, null));
        return true;
    }

    /**
     * Progress dialog owned by the workspace, using a small icon and a 24x24 icon.
     */
    private ExportProgressDialog createSendDialog()
    {
        ImageIcon iconSmall = IconLoader.load("export-dir-small.png");
        ImageIcon icon = IconLoader.load("export-dir.png", 24, 24);
        return new ExportProgressDialog(context.workspace, "Send..", iconSmall, icon);
    }

    /**
     * Adds nothing to the toolbar, and returns false to say so.
     */
    public final boolean contributeToolBar(ToolBarContext location, JToolBar toolbar)
    {
        return false;
    }

    public final void handleEvent(ViewerEvent keyHandler)
    {
    }

    /**
     * Sending is allowed only when every group has a model in the store's first local state and
     * none of those models is active or pending on the store's event bus. Example: 3 groups but
     * only 2 local models gives false. Empty groups give true, because 0 equals 0 and the loop
     * does not run.
     */
    public static boolean canSendAll(SearchResultGroups groups, DataSourceManager manager)
    {
        List items = SearchResultUtilities.findModelsWithState(groups, manager.getFirstLocalItem());
        if (items.size() != groups.groups.size())
            return false;

        EventBus bus = manager.host;
        DataModel item;
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            item = (DataModel) iterator.next();
            if (!bus.isActive(item) && !bus.isPending(item))
                continue;

            return false;
        }

        return true;
    }

    /**
     * A missing class is reported as NoClassDefFoundError, with the ClassNotFoundException
     * attached as its cause.
     */
    public static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public static void populateMenuFor(SendToMenu f, JPopupMenu menu, Transformer transformer)
    {
        f.populateMenu(menu, transformer);
    }

    public static void sendSeriesFor(SendToMenu f, DicomServerConfig destination, ActionEvent event)
    {
        f.sendSeries(destination, event);
    }

    public static ExportProgressDialog createSendDialogFor(SendToMenu f)
    {
        return f.createSendDialog();
    }

    public static ViewerSession getContext(SendToMenu f)
    {
        return f.context;
    }

    public static CallListener createFinallyListenerFor(SendToMenu f, ExportProgressDialog dialog)
    {
        return f.createFinallyListener(dialog);
    }

    /**
     * Lazily filled Class caches, used here and in CanSendPredicate.
     */
    public static Class jPopupMenuClass;
    public static Class fqClass;
}
