package MelvaVo;

public class Refresher
{
}
