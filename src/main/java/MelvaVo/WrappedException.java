package MelvaVo;

public class WrappedException
{
}
