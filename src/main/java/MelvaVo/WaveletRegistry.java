package MelvaVo;

public class WaveletRegistry {
}
