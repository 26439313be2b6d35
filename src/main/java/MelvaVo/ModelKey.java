package MelvaVo;

public class ModelKey {
}
