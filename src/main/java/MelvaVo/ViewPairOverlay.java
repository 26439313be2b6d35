package MelvaVo;

public class ViewPairOverlay
{
}
