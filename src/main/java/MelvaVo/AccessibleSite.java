package MelvaVo;

public class AccessibleSite {
}
