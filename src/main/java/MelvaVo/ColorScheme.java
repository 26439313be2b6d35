package MelvaVo;

public class ColorScheme
{
}
