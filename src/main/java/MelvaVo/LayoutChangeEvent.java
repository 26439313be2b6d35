package MelvaVo;

public class LayoutChangeEvent
{
}
