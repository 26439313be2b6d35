package MelvaVo;

public class PreferenceNode {
}
