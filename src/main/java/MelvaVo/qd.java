package MelvaVo;

public class qd
{
}
