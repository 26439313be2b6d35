/*
 * Holds the display settings for one view of an image: a window/level colourmap, plus inversion,
 * flip, rotation, scale, pan and a cutoff. The setters for the geometry, the flags and the cutoff,
 * and copyFrom, increment a Counter that callers reach through getChangeNotifier. The setters that
 * only touch the colourmap leave that Counter alone. The copy constructor gives the new state a
 * colourmap object of its own, while setWindowState shares the caller's object by reference.
 * DEFAULT is one shared instance.
 */
package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;

/**
 * State of a view of an image.
 */
public final class ImageViewState {
    
    /**
     * The default state.
     * WARNING: Do not invoke mutators on this object!
     */
    public static final ImageViewState DEFAULT = new ImageViewState(new WindowLevelColourmap(2, 0.0, 1.0));
    
    public WindowLevelColourmap windowState;
    public boolean inverted = false;
    public boolean flipped = false;
    /** Radians. */
    public double rotation = 0;
    public double scale = 1;
    public double panX = 0;
    public double panY = 0;
    public double cutoff = -1;
    public final Counter changeNotifier = new Counter();
    
    public ImageViewState(WindowLevelColourmap windows) {
        this.windowState = windows;
    }
    
    public ImageViewState(ImageViewState otherState) {
        // windowState has to be non-null before copyFrom runs, because copyFrom writes into the
        // existing colourmap through its own copyFrom and does not assign the other state's
        // reference.
        windowState = new WindowLevelColourmap(otherState.windowState);
        copyFrom(otherState);
    }
    
    public void copyFrom(ImageViewState otherState) {
        inverted = otherState.inverted;
        flipped = otherState.flipped;
        rotation = otherState.rotation;
        scale = otherState.scale;
        panX = otherState.panX;
        panY = otherState.panY;
        this.cutoff = otherState.cutoff;
        windowState.copyFrom(otherState.windowState);
        notifyChanged();
    }
    
    public WindowLevelColourmap getWindowState() { return windowState; }
    
    /** Replaces the existing window state without copying any data except the reference.*/
    public void setWindowState(WindowLevelColourmap newState) {
        this.windowState = newState;
        // no change notification
    }
    
    public void setWindowLevel(WindowLevel level) {
        windowState.setWindowLevel(level);
        // no change notification
    }
    
    public void setWindowInverted(boolean invert) {
        windowState.setInverted(invert);
        // no change notification
    }
    
    public void resetWindow() {
        windowState.toggleInverted();
    }
    
    public boolean isWindowDefault() {
        return windowState.inverted;
    }
    
    public WindowLevel getWindowLevel() {
        // Returns a new WindowLevel object built from the stored one, not the stored reference
        // itself.
        return new WindowLevel(windowState.windowLevel);
    }
    
    public void adjustWindowLevel(double deltaLevelCentre, double deltaLevelWidth) {
        // The first argument shifts the centre and the second shifts the width. With a width of
        // 400 and a centre of 40, adjustWindowLevel(10, -50) gives a width of 350 and a centre of
        // 50. This method does not increment the Counter.
        WindowLevel oldLevel = windowState.windowLevel;
        WindowLevel newLevel = WindowLevel.createWindowLevelFromWidthCentre(
            oldLevel.getWidth() + deltaLevelWidth, oldLevel.getCentre() + deltaLevelCentre);
        windowState.setWindowLevel(newLevel);
    }
    
    public void setRotation(double newRotation) {
        // IEEEremainder maps the angle into the range -π to π. For example, 3π/2 becomes -π/2 and
        // 2π becomes 0.
        this.rotation = Math.IEEEremainder(newRotation, 2 * Math.PI);
        notifyChanged();
    }
    
    public double getRotation() {
        return rotation;
    }
    
    public void setScale(double newScale) {
        this.scale = newScale;
        notifyChanged();
    }
    
    public double getScale() {
        return scale;
    }
    
    public void setPan(double x, double y) {
        this.panX = x;
        this.panY = y;
        notifyChanged();
    }
    
    public double getPanX() {
        return panX;
    }
    
    public double getPanY() {
        return panY;
    }
    
    public void setCutoff(double cutoff) {
        this.cutoff = cutoff;
        
        notifyChanged();
    }
    
    public double getCutoff() {
        return this.cutoff;
    }
    
    private void notifyChanged() {
        // No listener is called here. A change shows up only as a higher count on changeNotifier.
        changeNotifier.increment();
    }
    
    public Counter getChangeNotifier() {
        return changeNotifier;
    }
    
    public boolean isInverted() {
        return inverted;
    }
    
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        notifyChanged();
    }
    
    public boolean isFlipped() {
        return flipped;
    }
    
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        notifyChanged();
    }
    
}
