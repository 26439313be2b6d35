package MelvaVo;

public class Nz
{
}
