package MelvaVo;

public class ViewLayoutKind
{
}
