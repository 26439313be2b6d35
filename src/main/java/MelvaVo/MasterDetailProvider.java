package MelvaVo;

public class MasterDetailProvider
{
}
