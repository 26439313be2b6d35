package MelvaVo;

public class RenderSettings {
}
