package MelvaVo;

public class SharedToolState
{
}
