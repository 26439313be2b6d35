package MelvaVo;

public class ViewerListener
{
}
