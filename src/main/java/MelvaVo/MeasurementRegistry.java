package MelvaVo;

public class MeasurementRegistry {
}
