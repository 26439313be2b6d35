package MelvaVo;

public class OpenSiteAction {
}
