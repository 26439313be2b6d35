package MelvaVo;

public class RemoveSeriesEvent
{
}
