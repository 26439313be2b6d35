package MelvaVo;

public class LauncherSettings {
}
