package MelvaVo;

public class SourcePropertyEvent
{
}
