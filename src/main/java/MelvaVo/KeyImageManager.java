/*
 * Keeps the key-image series of a composer frame and the preferences that decide where key images
 * are sent. Adding, toggling and removing images act on the frame's SeriesView through
 * ImageViewUtil. A removal, or an add that leaves the series empty, replaces the series with a new
 * one and reopens it in the panel. The last send location and last RIS send date live in the
 * lazily fetched /KeyImages preference node, and canSend combines them with the export directory
 * check.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

public final class KeyImageManager extends FrameController {
    /**
     * Days a recorded RIS send stays valid for canSend: a send 29 days ago still counts, one 30
     * days ago does not.
     */
    public static final int RIS_SEND_WINDOW_DAYS = 30;
    
    private PreferenceNode2 preferences;
    public ImageSeries keyImageSeries;
    public RisExportConfiguration keyImageStore;

    public KeyImageManager(KeyImageComposerFrame viewer) {
        super(viewer);
        initImageStore();
        defaultTool.attachTo(this.viewer);
        defaultTool.pendingTool = null;
        this.keyImageSeries = ImageSeries.create(viewer.session.user);
    }

    private void initImageStore() {
        keyImageStore = RisExportConfiguration.read(this.viewer.session.controlFile);
    }
    
    public final RisExportConfiguration getStore() {
    	return keyImageStore;
    }

    private void refreshSeries() {
        this.keyImageSeries = ImageSeries.create(this.viewer.session.user);
        KeyImageComposerFrame keyImageViewer = (KeyImageComposerFrame) this.viewer;
        keyImageViewer.viewerPanel.openSeriesAt(0, this.keyImageSeries, new SeriesViewDescription());
        keyImageViewer.repaint();       
    }

    public final void initPlatform() {
        pendingRequest = new ViewerEvent(this.viewer);
    }

    public final ImageSeries getKeyImageSeries() {
        return this.keyImageSeries;
    }

    public final String getSeriesDescription() {
        return this.keyImageSeries.getSeriesHeader().getElementUiString(1404);
    }
    
    public final String getSeriesNumberText() {
        return this.keyImageSeries.getSeriesHeader().getSeriesNumber();
    }

    private StudyEntry getCurrentImage() {
        return this.viewer.session.stateTracker.getStudy(this.keyImageSeries.getSeriesHeader().getStudyInstanceUid());
    }

    /**
     * Passes the id and flag to ImageViewUtil.removeImage on the frame's panel, rebuilds the
     * series when it is then empty, and returns true in every case.
     */
    public final boolean addKeyImage(ImageId imageId, ImageFlag imageFlag) {    	
    	KeyImageComposerFrame keyImageViewer = (KeyImageComposerFrame) this.viewer;
    	SeriesView seriesView = keyImageViewer.getViewerPanel();
    	ImageViewUtil.removeImage(seriesView, imageId, imageFlag);
        
        if(this.keyImageSeries.isEmpty()) {
        	refreshSeries();
        }
        
    	return(true);
    }

    /**
     * Shows a Yes/No question; in JOptionPane OK_OPTION has the same value as YES_OPTION, so only
     * Yes confirms, while No or closing the dialog declines.
     */
    private boolean confirmRemoveAll() {
        String msg = "This will remove all added key images. Continue with removal?";
        String title = "Remove all key images?";
        int confirmation = MultiMonitorOptionDialog.showConfirmDialog(this.viewer, msg, title,
																	  JOptionPane.YES_NO_OPTION,
																	  JOptionPane.QUESTION_MESSAGE);
        
        return(confirmation == JOptionPane.OK_OPTION);
    }
    
    public final boolean removeAllKeyImages() {
    	return removeKeyImages(true);
    }
    
    public final boolean removeKeyImages(boolean confirm) {    	
    	// An empty series returns false without showing the dialog; with confirm set, a declined
    	// dialog also returns false and nothing is removed.
    	if(this.keyImageSeries.isEmpty() || (confirm && !confirmRemoveAll())) {
    		return(false);
    	}
    	
    	KeyImageComposerFrame keyImageViewer = (KeyImageComposerFrame) this.viewer;
    	SeriesView seriesView = keyImageViewer.getViewerPanel();
    	// Restores the layout and panel state for the PRIMARY flag, then replaces the series with
    	// a fresh one.
    	ImageViewUtil.restoreState(keyImageViewer.layout, seriesView, ImageFlag.PRIMARY);
    	refreshSeries();
    	
    	return(true);
    }

    public final void toggleKeyImage(ImageView imageView) {
    	KeyImageComposerFrame keyImageViewer = (KeyImageComposerFrame) viewer;
    	SeriesView seriesView = keyImageViewer.getViewerPanel();
    	boolean imageToggled = ImageViewUtil.applyToView(seriesView, imageView, ImageFlag.PRIMARY);
    	
    	if (!imageToggled) {
    		return;
    	}
    	
    	int totalKeyImages = this.keyImageSeries.getImageTotal();
    	
    	// Runs whenever exactly one key image remains after the toggle, as when the first image is
    	// added (0 to 1) or the second of two is removed (2 to 1).
    	if (totalKeyImages == 1) {
    		selectCurrentImage();
    	}
    }
    
    /**
     * Takes the next index from the study whose UID is in the series header, uses it as the
     * presentation series number, then enables the viewer's apply action.
     */
    private void selectCurrentImage() {
        StudyEntry study = getCurrentImage();
        this.keyImageSeries.setPresentationSeriesNumber(study.nextIndex());
		this.viewer.applyEnabled(true);
    }
    
	public final void removeAllSilently() {
		removeKeyImages(false);
	}

    private PreferenceNode2 getPreferences() {
        if (this.preferences == null) {
            this.preferences = this.viewer.session.preferenceStore.getNode("/KeyImages");
        }
        
        return this.preferences;
    }

    public final boolean isSendToPacs() {
    	String lastLocation = getLastSendLocation();
    	// An unset preference yields the default Send To PACS, so this is true until another
    	// location is saved.
    	return lastLocation.equals("Send To PACS");
    }    

    public final String getLastSendLocation() {
        String defaultDest = "Send To PACS";
        String location = getPreferences().getString("Last Key Image Send Location", defaultDest);
        return location;
    }
    
    public final void setLastSendLocation(String label) {
    	String previousLabel = getLastSendLocation();
        getPreferences().putStringIfChanged("Last Key Image Send Location", label, previousLabel);
    }
    
    public final void recordRisSendDate() {
    	Date now = new Date();
    	String value = DateUtilities.formatIsoDate(now);
    	String previous = getLastRisSendDate();
        getPreferences().putStringIfChanged("Last RIS Send Date", value, previous);    	
    }

    private String getLastRisSendDate() {
    	return getPreferences().getString("Last RIS Send Date", (String) null);
    }
    
    public final boolean hasKeyImageDirectory() {
    	if (keyImageStore == null) {
    		return false;
    	}
    
    	File export = this.keyImageStore.directory;
    	if(export == null || !export.isDirectory()) {
    		return(false);
    	}
    	return(true);
    }    
    
	/**
	 * True if any of three holds, checked in order: an existing export directory, Send To RIS as
	 * the last location, or a RIS send recorded within RIS_SEND_WINDOW_DAYS. For example, no
	 * directory, last location Send To PACS and a RIS send 10 days ago gives true.
	 */
	public final boolean canSend() {
    	if(hasKeyImageDirectory()) {
    		return(true);
    	}
    	boolean risSelected =  getLastSendLocation().equals("Send To RIS");
    	if(risSelected) {
    		return(true);
    	}
    	boolean risOkay = wasRisSentRecently();
    	if(risOkay) {
    		return(true);
    	}
    	
    	return(false);
	}
	
	private boolean wasRisSentRecently() {
		String lastRisSendAsString = getLastRisSendDate();
		if(lastRisSendAsString == null) { return(false); }
		
		try {
			Date lastRisSend = DateUtilities.parseIsoDate(lastRisSendAsString);
			Date now = new Date();
			int elapsedDays = DateUtilities.daysElapsedSince(now, lastRisSend);
			boolean expired = elapsedDays >= RIS_SEND_WINDOW_DAYS;
			return(!expired);
		} catch(Exception exception) {
			return(false);
		}
	}
}
