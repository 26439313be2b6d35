package MelvaVo;

public class AddSopInstanceEvent
{
}
