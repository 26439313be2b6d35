package MelvaVo;

public class wz
{
}
