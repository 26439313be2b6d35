package MelvaVo;

public class SessionEvent
{
}
