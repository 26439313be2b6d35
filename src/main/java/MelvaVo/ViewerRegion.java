package MelvaVo;

public class ViewerRegion
{
}
