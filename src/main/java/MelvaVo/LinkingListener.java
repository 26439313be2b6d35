package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public final class LinkingListener implements EventListener { 
    
	private final LinkingController owner;
	
    LinkingListener(LinkingController owner) {
        this.owner = owner;
    }
    
    public void eventReceived(EventObject event) {
        
        // The cast assumes both registered event types come from an ImageView.
        ImageView imageView = (ImageView) event.getSource();
        
        if (event instanceof ImageViewChangedEvent) {
            if (owner.linkingEnabled      
                && LinkingController.isImageStickinessEnabled(owner)
                && imageView == LinkingController.getLinkedView(owner)) {
                // if we change an image within the linked series we will no
                // longer know the slice locations for all images in the 
                // series, without swapping the images back in order, so
                // will drop the linking and reset to whatever active tool
                // we have
                owner.resetLinking();
            }
        } else if (event instanceof ImageViewSelectedEvent) { 
            // Any change to a view that cannot be linked, or that is not ready to render, drops
            // the linking.
            if (!LinkingController.canLinkViewOf(owner, imageView) 
                || !imageView.isReadyToRender()) {    
                owner.resetLinking();
            }
        } 
    }
    
}
