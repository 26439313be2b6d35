package MelvaVo;

public class DicomCacheFile {
}
