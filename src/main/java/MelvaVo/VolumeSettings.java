package MelvaVo;

public class VolumeSettings {
}
