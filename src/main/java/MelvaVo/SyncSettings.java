package MelvaVo;

public class SyncSettings {
}
