package MelvaVo;

public class ActionCallback
{
}
