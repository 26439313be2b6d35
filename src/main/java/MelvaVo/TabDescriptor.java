package MelvaVo;

public class TabDescriptor
{
}
