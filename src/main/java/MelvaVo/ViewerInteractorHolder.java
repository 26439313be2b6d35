package MelvaVo;

public class ViewerInteractorHolder
{
}
