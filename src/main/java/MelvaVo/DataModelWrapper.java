package MelvaVo;

public class DataModelWrapper {
}
