package MelvaVo;

public class ExportConfiguration2 {
}
