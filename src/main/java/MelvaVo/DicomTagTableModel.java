/*
 * Abstract series header whose per-image accessors check the index and then return fixed defaults:
 * zero pixel shift and frame number, an empty file name, no percentiles and a null display
 * shutter. Percentile lookup always throws J2cMissingValueException. Index checking is skipped
 * entirely when the series has no images.
 */
package MelvaVo;

import SolneRix.AbstractSeriesHeader;
import SolneRix.DisplayShutter;
import SolneRix.J2cMissingValueException;

/**
 * Series header that supplies default values for per-image fields.
 */
public abstract class DicomTagTableModel extends AbstractSeriesHeader{

    public void checkIndex(int imageIndex){
        // With zero images, any index, even a negative one, passes without reaching the superclass
        // check.
        if(this.getNumberOfImages() == 0) return;
        super.checkIndex(imageIndex);
    }

    public int getImagePixelValueShift(int i)
    throws J2cMissingValueException{
        checkIndex(i);
        return 0;
    }

    public String getImageJ2cFileName(int i){
        checkIndex(i);
        return "";
    }

    public int getImageFrameNumber(int i) throws J2cMissingValueException {
        checkIndex(i);
        return 0;
    }

    public boolean hasImagePercentile(int i, String name){
        checkIndex(i);
        return false;
    }

    public double getImagePercentile(int i, String name)
    throws J2cMissingValueException {
        this.checkIndex(i);
        throw new J2cMissingValueException("Percentile values not available from MinimalSeriesHeader");
    }

    public DisplayShutter getImageDisplayShutter(int i){
        this.checkIndex(i);
        return null;
    }
}
