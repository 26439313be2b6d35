package MelvaVo;

public class ViewChangeEvent
{
}
