package MelvaVo;

public class vE
{
}
