package MelvaVo;

public class Oc
{
}
