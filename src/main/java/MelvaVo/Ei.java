package MelvaVo;

public class Ei
{
}
