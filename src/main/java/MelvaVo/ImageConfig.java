package MelvaVo;

public class ImageConfig {
}
