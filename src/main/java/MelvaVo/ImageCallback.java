package MelvaVo;

public class ImageCallback
{
}
