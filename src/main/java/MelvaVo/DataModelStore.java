package MelvaVo;

public class DataModelStore {
}
