package MelvaVo;

public class LocationSet
{
}
