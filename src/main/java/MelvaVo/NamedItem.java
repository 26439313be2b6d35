package MelvaVo;

public class NamedItem {
}
