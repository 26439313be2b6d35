package MelvaVo;

public class DataSourceManager {
}
