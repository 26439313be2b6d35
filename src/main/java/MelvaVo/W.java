package MelvaVo;

public class W
{
}
