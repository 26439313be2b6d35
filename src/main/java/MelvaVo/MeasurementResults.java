package MelvaVo;

/**
 * <code>MeasurementResults</code> represents the calculation summary results
 * for a region of interest.
 */
public final class MeasurementResults {

	/** Result index for the area value. */
	public static final int AREA = 0;

	/**
	 * Indexes run consecutively from AREA (0, 1, 2). getResultCount and every switch below depend
	 * on this numbering.
	 */
	private static final int MEAN = AREA + 1; 

	private static final int STD_DEV = MEAN + 1; 

	private String areaUnit;

	private double areaScale;

	private String unit;

	private double unitScale;

	/** Unscaled area value. */
	public double area;

	/** Unscaled mean value. */
	public double mean;

	/** Unscaled standard deviation value. */
	public double stdDev;

	/**
	 * Creates a <code>MeasurementResults</code> with a linear scale.
	 */
	public MeasurementResults(String unit, double linearScale, 
						String modalityUnit, double modalityScale) {
		
		// The area uses the linear scale and unit. The mean and standard deviation use the
		// modality scale and unit.
		super();
		this.areaUnit = unit;
		this.areaScale = linearScale;
		this.unit = modalityUnit;
		unitScale = modalityScale;
	}
	
	/**
	 * Creates a <code>MeasurementResults</code> by making a copy of
	 * <code>r</code>.
	 * 
	 * @param r <code>MeasurmentResults</code> to copy.
	 */
	public MeasurementResults(MeasurementResults r) {
		// Units and scales are copied through the main constructor, then the raw values are
		// copied.
		this(r.areaUnit, r.areaScale, r.unit, r.unitScale);
		area = r.area;
		mean = r.mean;
		stdDev = r.stdDev;
	}
	
	/**
	 * Sets the unit of measure and the scale of the area measurement.
	 * 
	 * @param unit the unit of measure of the area measurement.
	 */
	public final void setUnits(String unit, double linearScale) {
		// Only the area unit and scale change here. The modality unit and scale are kept.
		areaUnit = unit;
		areaScale = linearScale;
	}

	/**
	 * Sets the area value.
	 */
	public final void setArea(double area) {
		this.area = area;
	}

	/**
	 * Sets the mean value.
	 */
	public final void setMean(double mean) {
		this.mean = mean;
	}

	/**
	 * Sets the std dev value.
	 */
	public final void setStdDev(double stdDev) {
		this.stdDev = stdDev;
	}

	/**
	 * Returns the number of supported result values (3).
	 */
	public static int getResultCount() {
		// This must equal the number of index constants, because checkIndex uses it as the
		// exclusive upper bound.
		return 3;
	}

	/**
	 * Gets the label specified by <code>index</code> for the result <code>index</code>.
	 * 
	 * @param index the index of the result to get the label for.
	 * @return the label for the result <code>index</code>
	 */
	public final String getLabel(int index) {
		checkIndex(index);
		
		switch(index) {
			case AREA: return "Area";
			case MEAN: return "Mean";
			case STD_DEV: return "SD";
		}
		// Reached only if an index passes checkIndex but has no case here.
		throw new IllegalStateException();
	}

	/**
	 * Gets the scaled measurement value specified by <code>index</code>.
	 * 
	 * @param index the index of the result.
	 * @return the result value for the measurement specified by <code>index</code>.
	 */
	public final double getValue(int index) {
		checkIndex(index);
		
		switch(index) {
			// Values are stored unscaled and scaled on every read. For example, an area of 50 with
			// a linear scale of 0.01 returns 0.5.
			case AREA: return area * areaScale;
			case MEAN: return mean * unitScale;
			case STD_DEV: return stdDev * unitScale;
		}
		throw new IllegalStateException();
	}

	/**
	 * Gets the unit of measure for the measurement value specified by <code>index</code>.
	 * 
	 * @param index the index of the result.
	 * @return the unit of measure label.
	 */
	public final String getUnit(int index) {
		checkIndex(index);
		
		switch(index) {
			case AREA: return areaUnit;
			case MEAN: return unit;
			case STD_DEV: return unit;
		}
		throw new IllegalStateException();
	}

	private void checkIndex(int index) {
		int count = getResultCount();
		// Valid indexes are 0 to count - 1.
		if (index >= 0 && index < count) return;
		
		throw new ArrayIndexOutOfBoundsException(
				"Measurement result index " + index 
					+ " is out of range [0, " + count + "] ");
	}

}
