package MelvaVo;

public class TeachingCaseSession {
}
