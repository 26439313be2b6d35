package MelvaVo;

public class xU
{
}
