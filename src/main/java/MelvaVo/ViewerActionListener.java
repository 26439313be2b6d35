package MelvaVo;

public class ViewerActionListener
{
}
