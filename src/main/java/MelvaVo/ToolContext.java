package MelvaVo;

public class ToolContext
{
}
