package MelvaVo;

public class CellState
{
}
