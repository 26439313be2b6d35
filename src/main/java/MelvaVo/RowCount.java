package MelvaVo;

public class RowCount
{
}
