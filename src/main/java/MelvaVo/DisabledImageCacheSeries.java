package MelvaVo;

public class DisabledImageCacheSeries {
}
