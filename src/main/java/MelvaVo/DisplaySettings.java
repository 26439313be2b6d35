package MelvaVo;

public class DisplaySettings {
}
