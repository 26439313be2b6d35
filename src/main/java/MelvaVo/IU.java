package MelvaVo;

public class IU
{
}
