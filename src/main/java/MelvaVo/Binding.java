package MelvaVo;

public class Binding {
}
