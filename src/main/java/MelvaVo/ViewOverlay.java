package MelvaVo;

public class ViewOverlay
{
}
