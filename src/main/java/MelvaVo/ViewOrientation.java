package MelvaVo;

public class ViewOrientation
{
}
