package MelvaVo;

public class AL
{
}
