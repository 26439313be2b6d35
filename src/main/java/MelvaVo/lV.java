package MelvaVo;

public class lV
{
}
