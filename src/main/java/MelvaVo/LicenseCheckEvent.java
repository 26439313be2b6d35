package MelvaVo;

public class LicenseCheckEvent
{
}
