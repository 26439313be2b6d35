package MelvaVo;

public class LoginProgressView {
}
