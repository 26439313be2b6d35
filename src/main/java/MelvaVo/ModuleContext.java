package MelvaVo;

public class ModuleContext
{
}
