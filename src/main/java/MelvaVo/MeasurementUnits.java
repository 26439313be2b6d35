package MelvaVo;

/**
 * How many decimals a measurement value is shown with, by its unit type (VolumeSliceRegion's
 * UNIT_TYPE_VOLUME for cubic cm, UNIT_TYPE_NONE for image units).
 */
public final class MeasurementUnits
{
    private MeasurementUnits()
    {
    }

    /** Real units get two decimals; counts of pixels are whole numbers. */
    public static int decimalPlaces(int unitType)
    {
        // Example: UNIT_TYPE_NONE shows 0 decimals; any other unit type, such as volume, shows 2,
        // as in 1.23.
        return unitType == VolumeSliceRegion.UNIT_TYPE_NONE ? 0 : 2;
    }
}
