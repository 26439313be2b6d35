package MelvaVo;

public class ApplicationContextExtender
{
}
