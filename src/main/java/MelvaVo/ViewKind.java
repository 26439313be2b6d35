package MelvaVo;

public class ViewKind
{
}
