package MelvaVo;

public class AttributeMapHolder {
}
