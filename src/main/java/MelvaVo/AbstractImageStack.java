/*
 * Adapts an AbstractSeriesImage into a DatasetSeries: the constructor copies the source's size
 * fields into the public int fields, registers the stack for the source's events and resets the
 * context, and the getters then read those copies. requestImage queues a load only for slices that
 * are not yet fully loaded, and then notifies the source in either case.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;

import StringUtilities.StringPad;

import java.io.PrintStream;

/**
 * Source for a series of datasets.
 */
public abstract class AbstractImageStack extends DatasetSeries {

    public int imageWidth;

    public int imageHeight;

    public int imageDepth;

    public int colorMode;

    public AbstractSeriesImage imageSource;

    public AbstractImageStack(AbstractSeriesImage source) {
        this(null, source);
    }

    public AbstractImageStack(final DirectoryLock lock,
    		final AbstractSeriesImage source) {
        super(source, new CalibrationFactors());

        this.imageSource = source;
        // Must run after imageSource is assigned, since it reads the source's fields; it is called
        // only here, so later changes on the source do not show up in the getters.
        copyDimensions();
        setLock(lock);

        imageSource.onEvent(this);

        getContext().reset();
    }

    public abstract void setLock(DirectoryLock lock);

    public final int getCurrentIndex() {
        return imageSource.index;
    }

    public final AbstractSeriesImage getSeriesImage() {
        return imageSource;
    }

    public final int getImageTotal() {
        return imageWidth;
    }

    public final ImageSlice getImageState(ImageId slice) {
        return new StackImageSlice(
        this, getContext().stateFor(slice), getContext().distanceTo(slice));
    }

    public final int getImageDepth() {
        return imageDepth;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    public final int getColorMode() {
        return colorMode;
    }

    /*
     * Copies the dimensions and color mode from the source.
     */
    private void copyDimensions() {
    	// Mapping as coded: imageWidth takes frameIndex, imageHeight takes rows, imageDepth takes
    	// columns and colorMode takes maxLevel; getImageTotal returns imageWidth.
    	imageWidth = imageSource.frameIndex;
        imageHeight = imageSource.rows;
        imageDepth = imageSource.columns;
        colorMode = imageSource.maxLevel;
    }

    public abstract void loadImage(ImageId slice, boolean highPriority);

    public final void requestImage(ImageId slice) {
        // Slices whose loaded fraction is 1.0 or more skip the load, and loads issued here are
        // never high priority; onImage below runs either way.
        if (getLoadedFraction(slice) < 1.0d) {
            loadImage(slice, false);
        }

        imageSource.onImage(slice);
    }

    public final boolean isMonochrome() {
        return (colorMode == 1);
    }

    public final boolean isLoadable() {
        return false;
    }

    /**
     * Prints this stack and its context to the specified print stream.
     * 
     * @param out the output sink.
     * @param depth the number of indent levels.
     */
    public final void dump(PrintStream out, int depth) {
        String indent = StringPad.getIndentSpaces(depth);

        out.println(indent + this);
        getContext().dump(out, depth + 1);
    }
}
