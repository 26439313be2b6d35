package MelvaVo;

public class DisplayKey
{
}
