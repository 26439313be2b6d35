package MelvaVo;

//marker type of the public Region constructor.
public final class RegionAccess {}
