package MelvaVo;

public class LayoutSettings {
}
