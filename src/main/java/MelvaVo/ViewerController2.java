package MelvaVo;

public class ViewerController2
{
}
