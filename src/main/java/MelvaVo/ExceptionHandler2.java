package MelvaVo;

public class ExceptionHandler2
{
}
