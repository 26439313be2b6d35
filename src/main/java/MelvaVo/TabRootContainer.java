package MelvaVo;

public class TabRootContainer
{
}
