package MelvaVo;

public class KeepAliveEvent
{
}
