package MelvaVo;

public class SeriesProviderRegistry {
}
