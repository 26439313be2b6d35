package MelvaVo;

public class MainViewerFrame
{
}
