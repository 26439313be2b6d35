package MelvaVo;

public class SeriesDeleteCallback
{
}
