package MelvaVo;

public class ViewHistory
{
}
