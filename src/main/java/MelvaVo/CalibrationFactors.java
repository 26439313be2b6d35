package MelvaVo;

import SolneRix.ImageId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a calibration factor per image.
 */
public final class CalibrationFactors implements ImageScaleStore {
    /**
     * ImageId: Double
     */
    private final Map calibrationFactors = Collections.synchronizedMap(new HashMap());
    
    public CalibrationFactors() { super(); }
    
    /**
     * Rejects zero and negative factors, so any stored scale is above 0.
     */
    public void setScale(ImageId id, double newScale) {
        if (newScale <= 0)
            throw new IllegalArgumentException("Calibration factor must be positive: " + newScale);
        calibrationFactors.put(id, new Double(newScale));
    }
    
    /**
     * @return the stored factor, or 1.0 if none is stored
     */
    public double getScale(ImageId id) {
        Double factor = (Double)calibrationFactors.get(id);
        if (factor == null)
            return 1.0;
        return factor.doubleValue();
    }
    
    public boolean hasScale(ImageId id) {
        return calibrationFactors.containsKey(id);
    }
    
    /** Erases the calibration factor for this id. */
    public void remove(ImageId id) {
        calibrationFactors.remove(id);
    }

}
