package MelvaVo;

public class qL
{
}
