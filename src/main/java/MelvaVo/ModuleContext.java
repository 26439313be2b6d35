package MelvaVo;

import GartaTro.Order;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The teaching case editor of a teaching file module: a frame whose viewing area holds the images
 * of the case being edited, with the case's collections and presentation states. The case
 * manager of the module works on it.
 */
public class ModuleContext extends ViewerFrame
{
    /**
     * The module the editor belongs to; its case manager and unsent-case message are read through
     * this field.
     */
    public final TeachingFileModule module;
    /** The session the case is stored through. */
    public final ViewerSession dataSource;
    /** The display settings a new view of the case starts with. */
    public final SeriesViewDescription defaultView = new SeriesViewDescription();
    /** The viewing area with the case's images, once the frame is built. */
    public ViewingArea imageGrid;
    /** The status bar, once the frame is built. */
    public StatusDisplay statusBar;

    private TeachingCaseSession caseSession;
    private TeachingCase teachingCase;
    /**
     * Starts as the shared immutable empty list and is only ever replaced by an unmodifiable copy,
     * so getCollections never hands out a list callers can change.
     */
    private List collections = Collections.EMPTY_LIST;
    /**
     * Handed out live by getAdditionalCollections, so callers add to this list directly.
     */
    private List additionalCollections = new ArrayList();
    private Collection presentationStates = new ArrayList();
    private Order reportOrder;

    public ModuleContext(TeachingFileModule module)
    {
        super(ItemKind.TEACHING_CASE_EDITOR, module);
        this.module = module;
        this.dataSource = ((BasePreference) module).session;
        this.caseSession = new TeachingCaseSession();
        // The layout is set before initMenus and refreshContent, so building the frame sees it.
        layout = new CaseImagesModule(this);
        initMenus();
        refreshContent();
        pack();
        removeToolbar();
        // Copied only after the frame is built and packed; until this point imageGrid and
        // statusBar are null, and getCurrentSeries, findSeriesView and refreshGrid would throw.
        imageGrid = imageArea;
        statusBar = bottomPanel;
    }

    /**
     * Runs inside the superclass constructor: makes the editor's controller, which
     * createControllers then makes the main one.
     */
    public void initialize()
    {
        // Because this runs inside the superclass constructor, module, dataSource and caseSession
        // are still null here and must not be read.
        composer = new FrameController(this) {
            public void initPlatform()
            {
                pendingRequest = new ViewerEvent(viewer);
            }
        };
    }

    public String getWindowName()
    {
        return "Teaching Case Editor";
    }

    public String getIconPath()
    {
        return "/Viewer/Gui/Icons/case-frame-icon.png";
    }

    public Component createCenterComponent()
    {
        return viewerPanel;
    }

    public ImageToolMenu createViewArea()
    {
        return new ViewerToolBar(this, "Teaching Case Tools");
    }

    public boolean isReady()
    {
        return imageArea != null && imageArea.isReady();
    }

    /**
     * Asks about a case that was not sent before the editor closes.
     */
    public QuestionResult createSendPrompt(ViewerWindow window, List coll, String uid)
    {
        final String message = module.getUnsentCaseMessage();
        // With no unsent-case message the editor closes without asking.
        if (message == null) {
            return QuestionResult.NO_QUESTIONS;
        }
        // Only a 0 answer from confirmUnsent counts as OK; any other answer cancels the close.
        return confirmUnsent("Teaching Case", uid) == 0 ? QuestionResult.QUESTIONS_OK : QuestionResult.QUESTIONS_CANCEL;
    }

    public TeachingCaseManager getTeachingCaseManager()
    {
        return module.caseManager;
    }

    public TeachingCaseSession getCaseSession()
    {
        return caseSession;
    }

    public void setTeachingCase(TeachingCase teachingCase)
    {
        this.teachingCase = teachingCase;
        // The title is rebuilt so it shows the new case.
        refreshPanel();
    }

    /** The collections the case is in. */
    public List getCollections()
    {
        return collections;
    }

    /** Collections the case is added to in this edit. */
    public List getAdditionalCollections()
    {
        return additionalCollections;
    }

    public Collection getPresentationStates()
    {
        return presentationStates;
    }

    public void applyCollections(TeachingCase teachingCase, List collections)
    {
        this.teachingCase = teachingCase;
        // The caller's list is copied before wrapping, so later changes to it do not show here.
        this.collections = Collections.unmodifiableList(new ArrayList(collections));
        refreshPanel();
    }

    /**
     * Takes the report order of the case's study from the RIS.
     */
    public void applyReportOrder(Order order)
    {
        this.reportOrder = order;
        refreshPanel();
    }

    /** The series view selected in the case's viewing area. */
    public SeriesView getCurrentSeries()
    {
        return imageGrid.getSelectedSeriesView();
    }

    /**
     * The view of the case that shows the series of the given image set, or null.
     */
    public SeriesView findSeriesView(ImageSeries imageConfig)
    {
        for (Iterator i = imageGrid.getSeriesViews().iterator(); i.hasNext(); ) {
            final SeriesView view = (SeriesView) i.next();
            // Views are matched by identity, not equals.
            if (view.getSeriesData() == imageConfig) {
                return view;
            }
        }
        return null;
    }

    /** Whether the editor is the frame being worked in. */
    public boolean isActive()
    {
        return getActive();
    }

    /**
     * Shows the editor (Show Teaching Case Editor, a case opened for editing): the case in it stays.
     */
    public void resetModule()
    {
        // Shown through setVisible, so the editor counts as active (isActive) while it shows.
        setVisible(true);
        bringToFront();
    }

    public void refreshPanel()
    {
        setTitle(buildTitle());
        getContentPane().repaint();
    }

    public void refreshGrid()
    {
        imageGrid.repaint();
    }

    public void refreshAll()
    {
        refreshPanel();
        refreshGrid();
    }
}
