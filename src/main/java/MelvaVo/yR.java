package MelvaVo;

public class yR
{
}
