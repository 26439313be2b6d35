package MelvaVo;

public class AutoLoginMenuItem {
}
