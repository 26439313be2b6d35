package MelvaVo;

public class WindowFramePreferences {
}
