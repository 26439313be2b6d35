package MelvaVo;

public class SearchCallback
{
}
