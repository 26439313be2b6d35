package MelvaVo;

public class ViewCallback
{
}
