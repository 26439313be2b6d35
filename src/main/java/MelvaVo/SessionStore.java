package MelvaVo;

public class SessionStore {
}
