package MelvaVo;

public class ViewerVersion
{
}
