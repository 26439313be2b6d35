package MelvaVo;

public class SeriesRegistry {
}
