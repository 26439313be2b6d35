package MelvaVo;

public class ImageChangedEvent
{
}
