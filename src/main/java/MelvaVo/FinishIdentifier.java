package MelvaVo;

public class FinishIdentifier
{
}
