package MelvaVo;

public class kB
{
}
