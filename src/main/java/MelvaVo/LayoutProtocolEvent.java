package MelvaVo;

public class LayoutProtocolEvent
{
}
