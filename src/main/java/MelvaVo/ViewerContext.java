package MelvaVo;

public class ViewerContext
{
}
