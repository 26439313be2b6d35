package MelvaVo;

public class Session {
}
