package MelvaVo;

public class DisplayChangeEvent
{
}
