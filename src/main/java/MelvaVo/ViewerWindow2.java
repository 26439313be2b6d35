package MelvaVo;

public class ViewerWindow2
{
}
