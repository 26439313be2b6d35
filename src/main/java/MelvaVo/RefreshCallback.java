package MelvaVo;

public class RefreshCallback
{
}
