package MelvaVo;

public class PresetEntry
{
}
