package MelvaVo;

public class Ht
{
}
