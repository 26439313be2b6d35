/*
 * Keeps one calibration factor that applies to every image: the ImageId arguments are ignored, so
 * setting a scale for one id changes it for all, and remove clears it for all. The value -1 marks
 * "no calibration".
 */
package MelvaVo;

import SolneRix.ImageId;

public final class CalibrationStore implements ImageScaleStore
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private double calibrationFactor = -1;

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void setScale(final ImageId id, final double scaleFactor)
    {
        // Zero and negative values throw, so a caller can never store the -1 unset marker.
        if (scaleFactor <= 0)
        {
            throw new IllegalArgumentException("Calibration factor must be positive: " +
                scaleFactor);
        }

        calibrationFactor = scaleFactor;
    }

    public double getScale(final ImageId id)
    {
        // An uncalibrated store reads as a neutral 1.0, for example before any setScale or after
        // remove.
        return (calibrationFactor <= 0) ? 1.0 : calibrationFactor;
    }

    public boolean hasScale(final ImageId id)
    {
        return (calibrationFactor > 0);
    }

    public void remove(final ImageId id)
    {
        this.calibrationFactor = -1;
    }
}
