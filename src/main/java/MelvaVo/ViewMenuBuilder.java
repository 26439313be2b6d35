package MelvaVo;

public class ViewMenuBuilder
{
}
