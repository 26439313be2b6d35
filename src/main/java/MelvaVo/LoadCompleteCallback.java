package MelvaVo;

public class LoadCompleteCallback
{
}
