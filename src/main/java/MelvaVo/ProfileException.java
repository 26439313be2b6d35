package MelvaVo;

public class ProfileException {
}
