package MelvaVo;

public class GroupingStrategy
{
}
