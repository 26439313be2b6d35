package MelvaVo;

public class ReferenceLinesControl
{
}
