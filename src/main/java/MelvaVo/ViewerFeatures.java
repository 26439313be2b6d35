package MelvaVo;

public class ViewerFeatures
{
}
