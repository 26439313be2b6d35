package MelvaVo;

public class ViewerWindowKeyImageExtension
{
}
