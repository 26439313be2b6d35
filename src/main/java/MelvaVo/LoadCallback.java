package MelvaVo;

public class LoadCallback
{
}
