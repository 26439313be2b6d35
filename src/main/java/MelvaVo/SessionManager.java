package MelvaVo;

public class SessionManager {
}
