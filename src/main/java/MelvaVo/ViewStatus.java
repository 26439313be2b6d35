package MelvaVo;

public class ViewStatus
{
}
