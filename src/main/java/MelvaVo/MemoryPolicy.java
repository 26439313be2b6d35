package MelvaVo;

public class MemoryPolicy {
}
