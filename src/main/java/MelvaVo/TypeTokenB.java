package MelvaVo;

public class TypeTokenB
{
}
