package MelvaVo;

public class EnableListener {
}
