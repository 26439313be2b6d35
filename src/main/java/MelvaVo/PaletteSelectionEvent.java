package MelvaVo;

public class PaletteSelectionEvent
{
}
