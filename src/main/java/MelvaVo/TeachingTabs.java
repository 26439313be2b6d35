/*
 * Viewer extension that adds the teaching case and teaching collection tabs to the tabbed pane
 * when it is asked about the teaching tab slot. Each tab is built on a data model fetched from the
 * owner under the given key, and the extension adds no menus or toolbar items.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.util.Collection;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Adds the teaching case and teaching collection tabs.
 */
public class TeachingTabs extends ViewerExtension {
    private ModelKey modelKey;
    private final WorkspaceFrame controller;

    // Panels created when the teaching tabs are added
    public TeachingCaseSearchPanel caseTab;
    public TeachingCollectionSearch collectionTab;
    
    public TeachingTabs(WorkspaceFrame controller, ModelKey modelKey) {
        super(controller.session);
        this.modelKey = modelKey;
        this.controller = controller;
    }

    public final boolean contributeMenu(MenuType type, MinimalMenuInterface parent) {
        return false;
    }
        
    /**
     * Only the TEACHING_TABS descriptor creates the panels, and it returns the two tabs added; any
     * other descriptor gives 0.
     */
    public final int getTabPosition(TabDescriptor targetTab, JTabbedPane tabManager) {
    	if (TabDescriptor.TEACHING_TABS == targetTab) {
    		this.caseTab = new TeachingCaseSearchPanel(controller, createDataModel());
    		tabManager.addTab("Teaching Case", IconLoader.load("case.png"), caseTab);
    		this.collectionTab = new TeachingCollectionSearch(controller, createDataModel());
    		tabManager.addTab("Teaching Collection", IconLoader.load("collection.png"), collectionTab);
    		return 2;
    	}
    	return 0;
    }
    
    /**
     * Both tabs exist only after getTabPosition has run for TEACHING_TABS; before that these
     * fields are null.
     */
    public final void setCollections(Collection c) {
    	caseTab.warnIfNoSeries(c);
    	collectionTab.warnIfNoSeries(c);
    }
    
    public final TeachingCaseSearchPanel getCaseTab() {
    	return caseTab;
    }

    public final TeachingCollectionSearch getCollectionTab() {
    	return collectionTab;
    }
    
    /**
     * Each call looks up the result for modelKey again, so each tab gets its own lookup.
     */
    private EditorSettings createDataModel() {
        return (EditorSettings) super.owner.getResultFor(modelKey);
    }

	public final boolean contributeToolBar(ToolBarContext tBar, JToolBar target) {
		return false;
	}

	public final void handleEvent(ViewerEvent key) {
	}
}
