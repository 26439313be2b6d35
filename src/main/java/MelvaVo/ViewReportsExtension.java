package MelvaVo;

public class ViewReportsExtension
{
}
