package MelvaVo;

public class CacheListener {
}
