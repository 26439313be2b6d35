package MelvaVo;

public class DataSourceTableModel {
}
