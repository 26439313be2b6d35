package MelvaVo;

public class pJ
{
}
