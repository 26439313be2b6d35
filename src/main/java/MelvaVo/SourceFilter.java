package MelvaVo;

public class SourceFilter {
}
