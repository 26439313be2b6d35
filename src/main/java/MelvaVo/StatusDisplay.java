package MelvaVo;

public class StatusDisplay {
}
