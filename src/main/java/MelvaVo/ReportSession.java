package MelvaVo;

public class ReportSession {
}
