package MelvaVo;

public class TypeTokenA
{
}
