package MelvaVo;

public class FlushDisabledException
{
}
