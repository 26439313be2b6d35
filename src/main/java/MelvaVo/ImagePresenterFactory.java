package MelvaVo;

public class ImagePresenterFactory {
}
