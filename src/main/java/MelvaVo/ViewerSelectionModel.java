package MelvaVo;

public class ViewerSelectionModel
{
}
