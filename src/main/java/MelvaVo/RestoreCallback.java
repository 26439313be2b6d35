package MelvaVo;

public class RestoreCallback
{
}
