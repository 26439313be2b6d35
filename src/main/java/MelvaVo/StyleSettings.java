package MelvaVo;

public class StyleSettings {
}
