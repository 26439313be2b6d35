package MelvaVo;

public class DataSourceOwner {
}
