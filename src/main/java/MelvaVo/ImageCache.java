package MelvaVo;

public class ImageCache {
}
