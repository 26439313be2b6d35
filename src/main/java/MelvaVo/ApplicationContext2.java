package MelvaVo;

public class ApplicationContext2
{
}
