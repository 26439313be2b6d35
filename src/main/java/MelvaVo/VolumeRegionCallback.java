package MelvaVo;

public class VolumeRegionCallback
{
}
