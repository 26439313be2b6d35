package MelvaVo;

public class HostIdentity {
}
