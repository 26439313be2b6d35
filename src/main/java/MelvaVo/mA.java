package MelvaVo;

public class mA
{
}
